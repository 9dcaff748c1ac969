/*
 * Turns a ResponseData reply into a list of RecommendItem objects, one for each remmendMsg element
 * under Response.GetRecommendMsgRsp.remmendMsgList. Each known child tag fills the matching item
 * field from the value of its first child. Tags that are absent leave that field unset.
 */
package com.obletec.bplusc.bookshelf;

import java.util.ArrayList;

import com.obletec.bplusc.presenter.xml.ResponseData;
import com.obletec.bplusc.presenter.xml.ResponseElement;

/**
 * 用于解析收藏夹中的推荐信息 
 */
public class RecommendMsgParser {
	ResponseData rsp = null;
	
	public RecommendMsgParser(ResponseData response)
	{
		rsp = response;
	}
	
	public ArrayList  parseRecommendations()
	{
		ArrayList recommendList = null;
		try
		{
			// The list is created before any parsing. So the method returns an empty list when the
			// path is missing or rsp is null. After an exception it returns the items added so
			// far, once the stack trace is printed.
			recommendList = new ArrayList();
			ArrayList list = rsp.getElements("Response.GetRecommendMsgRsp.remmendMsgList.remmendMsg");
			if(list != null)
			{
				for(int i=0;i<list.size();i++)
				{
					ResponseElement recommend = (ResponseElement)list.get(i);
		
					RecommendItem item = new RecommendItem();
					// A child list that exists but is empty makes get(0) throw, and that ends the
					// whole loop through the catch block.
					if(recommend.getChildren("recommendTitile") != null)
							item.setTitle(((ResponseElement)recommend.getChildren("recommendTitile").get(0)).getValue());
					if(recommend.getChildren("recommendDesc") != null)
							item.setDescription(((ResponseElement)recommend.getChildren("recommendDesc").get(0)).getValue());
					if(recommend.getChildren("recommendType") != null)
							item.setRecommendType(((ResponseElement)recommend.getChildren("recommendType").get(0)).getValue());
					if(recommend.getChildren("contentType") != null)
							item.setContentType(((ResponseElement)recommend.getChildren("contentType").get(0)).getValue());
					if(recommend.getChildren("contentId") != null)
							item.setContentId(((ResponseElement)recommend.getChildren("contentId").get(0)).getValue());
					if(recommend.getChildren("recommendMsgPriority") != null)
							item.setPriority(((ResponseElement)recommend.getChildren("recommendMsgPriority").get(0)).getValue());
					if(recommend.getChildren("recommendTerminalNodeId") != null)
						item.setTerminalNodeId(((ResponseElement)recommend.getChildren("recommendTerminalNodeId").get(0)).getValue());
					if(recommend.getChildren("uesurl") != null)
						item.setUesUrl(((ResponseElement)recommend.getChildren("uesurl").get(0)).getValue());
					if(recommend.getChildren("picUrl") != null)
					{
						if(recommend.getChildren("picUrl").size() > 0)
						{
							if(((ResponseElement)recommend.getChildren("picUrl").get(0)).getValue() != null)
								;
						}
					}
					recommendList.add(item);
				}
			}
		}
		catch (Exception e) 
    	{
    		e.printStackTrace();
    	}	
		return recommendList;
	}
	
}
