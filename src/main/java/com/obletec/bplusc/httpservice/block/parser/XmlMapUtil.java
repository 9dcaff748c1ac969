/*
 * Converts a dom4j document into nested HashMaps keyed by element name. A leaf maps to its text,
 * and a parent maps to a map of its own children. parseDocument walks the root's children and
 * hands each non-leaf one to parseElement, which recurses.
 */
package com.obletec.bplusc.httpservice.block.parser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Element;

public class XmlMapUtil {

	/**
	 * A null document gives an empty map. Root children with the same name overwrite each other,
	 * so the last one wins.
	 */
	public static Map parseDocument(Document doc) {
		Map ret = new HashMap();
		if (doc == null) {
			return ret;
		}
		Element el = doc.getRootElement();

		Iterator alist = el.elementIterator();
		while (alist.hasNext()) {
			Element element = (Element) alist.next();
			if(element.elements().size() > 0){
				ret.put(element.getName(), parseElement(element));
			}else{
				ret.put(element.getName(), element.getText());
			}      
		}
		return ret;
	}

	/**
	 * Repeated child names are gathered into an ArrayList in document order. For
	 * <a><b>1</b><b>2</b><b>3</b></a>, b first maps to "1", then to ["1","2"], then "3" is
	 * appended. An element without children yields a one-entry map of its own name to its text.
	 */
	public static Map parseElement(Element element) {
		Map ret = new HashMap();        

		List l = element.elements();
		if(l.size()>0){
			for (int i = 0; i < l.size(); i++) {
				Element ele = (Element) l.get(i);
				List arr = new ArrayList();
				if(ele.elements().size()>0){
					Map sub_ret = parseElement(ele);
					if(ret.get(ele.getName())!=null){
						Object obj = ret.get(ele.getName());
						if(!obj.getClass().getName().equals("java.util.ArrayList")){
							arr = new ArrayList();
							arr.add(obj);
							arr.add(sub_ret);
						}
						if(obj.getClass().getName().equals("java.util.ArrayList")){
							arr = (ArrayList)obj;
							arr.add(sub_ret);
						}
						ret.put(ele.getName(), arr);
					}else{                      
						ret.put(ele.getName(), sub_ret); 
					}
				}else{
					if(ret.get(ele.getName())!=null){
						Object obj = ret.get(ele.getName());
						if(!obj.getClass().getName().equals("java.util.ArrayList")){
							arr = new ArrayList();
							arr.add(obj);
							arr.add(ele.getText());
						}
						if(obj.getClass().getName().equals("java.util.ArrayList")){
							arr = (ArrayList)obj;
							arr.add(ele.getText());
						}
						ret.put(ele.getName(), arr);                     
					}else{
						ret.put(ele.getName(), ele.getText());      
					}                    
				}
			}               
		}else{
			ret.put(element.getName(), element.getText());
		}
		return ret;
	}    
}
