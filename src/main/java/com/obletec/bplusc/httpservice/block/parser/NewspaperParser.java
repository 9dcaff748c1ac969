/*
 * Turns a welcome-info response into a list of ChannelItem entries, one per NewspaperInfo element,
 * and reads the pollingType and pollingTime values from the same response. For each item, the
 * link, share text and cover values are cut out of CDATA-wrapped text. An image download request
 * is also sent through DownloadContentPresenter, using the context and handler given to the
 * constructor.
 */
package com.obletec.bplusc.httpservice.block.parser;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.obletec.bplusc.util.DeviceUtil;
import com.obletec.bplusc.httpservice.util.DownloadType;
import com.obletec.bplusc.presenter.DownloadContentPresenter;
import com.obletec.bplusc.presenter.xml.ResponseData;
import com.obletec.bplusc.presenter.xml.ResponseElement;
import com.obletec.bplusc.view.ChannelItem;

import java.util.ArrayList;

public class NewspaperParser{
	/**
	 * Handed, with context, to every DownloadContentPresenter created while parsing.
	 */
	Handler handler;
	Context context;
	private String[] xmlEscapes = new String[] { "&lt;", "&gt;", "&amp;", "&apos;", "&quot;", "&#xd;" };
	public NewspaperParser(Context context, Handler handler){
		this.context = context;
		this.handler = handler;
	}
	
	/**
	 * Returns null when modelData is null, when NewspaperList is absent or empty, or when any
	 * exception escapes the loop. Returns an empty list when NewspaperList exists but holds no
	 * NewspaperInfo entries.
	 */
	public ArrayList parseNewspapers(ResponseData modelData) {
		ArrayList topInfoList = null;
		if(modelData != null){
			try{  
				ArrayList welcomeInfoList = modelData.getElements("Response.GetClientNewsWelcomeInfoRsp.NewspaperList");
				if (welcomeInfoList != null && welcomeInfoList.size() > 0) {
					topInfoList = new ArrayList();
					ArrayList newspaperInfoList = modelData.getElements("Response.GetClientNewsWelcomeInfoRsp.NewspaperList.NewspaperInfo");
					if(newspaperInfoList != null&&newspaperInfoList.size()>0){
						for (int i = 0; i < newspaperInfoList.size(); i++) {
							ChannelItem topInfo = new ChannelItem();
							ResponseElement bookInfo=(ResponseElement)newspaperInfoList.get(i);
							// bookId is filled from the showType child. An exception while reading
							// showType, detailUrl or shareText discards the whole list through the
							// outer catch.
							topInfo.bookId = ((ResponseElement) bookInfo.getChildren("showType").get(0)).getValue(); 
							String detailUrl =  ((ResponseElement) bookInfo.getChildren("detailUrl").get(0)).getValue(); 
							// Keeps the text between the CDATA marker and the first ']'. For
							// "<![CDATA[abc]]>", CDATA[ starts at 3, so the start is 9; ']' is at
							// 12, and substring gives "abc". Without a ']' the substring throws
							// and the method returns null.
							int temp1 = detailUrl.indexOf("CDATA[") + 6;
							int temp2 = detailUrl.indexOf("]");
							String shareText = ((ResponseElement) bookInfo.getChildren("shareText").get(0)).getValue(); 
							int temp3 = shareText.indexOf("CDATA[") + 6;
							int temp4 = shareText.indexOf("]");
							topInfo.detailInfoUrl = detailUrl.substring(temp1, temp2);
							topInfo.shareText = shareText.substring(temp3, temp4);
							String coverUrl = "";
							// The cover takes the first non-null value among the high, middle and
							// low children, in that order.
							if(bookInfo.getChildren("resourceURLHigh") != null && ((ResponseElement) bookInfo.getChildren("resourceURLHigh").get(0)).getValue() != null) {
								coverUrl = ((ResponseElement) bookInfo.getChildren("resourceURLHigh").get(0)).getValue();
							}else if(bookInfo.getChildren("resourceURLMiddle") != null && ((ResponseElement) bookInfo.getChildren("resourceURLMiddle").get(0)).getValue() != null) {
								coverUrl = ((ResponseElement) bookInfo.getChildren("resourceURLMiddle").get(0)).getValue();
							}else if(bookInfo.getChildren("resourceURLLow") != null && ((ResponseElement) bookInfo.getChildren("resourceURLLow").get(0)).getValue() != null) {
								coverUrl = ((ResponseElement) bookInfo.getChildren("resourceURLLow").get(0)).getValue();
							}
							
							int temp5 = 0;
							int temp6 = 0;
							// When no level supplied a value, both indexes stay 0 and substring(0,
							// 0) yields an empty string.
							if (coverUrl != ""){
								temp5 = coverUrl.indexOf("CDATA[") + 6;
								temp6 = coverUrl.indexOf("]");
							}
							// A cover value that cannot be cut falls back to an empty string
							// instead of dropping the item.
							try{
								topInfo.iconCoverUrl = coverUrl.substring(temp5, temp6);
							}catch(Exception e){
								topInfo.iconCoverUrl = "";
							}
							
							// A failure here is only printed; newspapersCoverUrl stays unset, but
							// the item is still added.
							try{
								String imageUrl = ((ResponseElement) bookInfo.getChildren("imageUrl").get(0)).getValue();
								DownloadContentPresenter downloadPresenter = new DownloadContentPresenter(context, handler, DownloadType.DOWNLOAD_IMAGE_HTTP);
								Bundle bundle = new Bundle();
								bundle.putString("url", imageUrl);
								downloadPresenter.sendRequest(bundle);
								// The cache path is derived from imageUrl and assigned right after
								// sendRequest returns.
								topInfo.newspapersCoverUrl = DeviceUtil.getCachePath() + DeviceUtil.getFileName(imageUrl);
							}catch(Exception e){
								e.printStackTrace();
							}
							topInfoList.add(topInfo);
						}
					}
				} 
			}catch(Exception ex){
				ex.printStackTrace();  
				return null;
			}
		}
		return topInfoList;
	}
	
	/**
	 * Returns the first pollingType value, or an empty string when modelData is null, the element
	 * is missing or reading it throws.
	 */
	public String getPollingType(ResponseData modelData) {
		String pollingType = "";
		if(modelData != null){
			try{  
				ArrayList pollingTypeList = modelData.getElements("Response.GetClientNewsWelcomeInfoRsp.pollingType");
				if (pollingTypeList != null && pollingTypeList.size() > 0) {
					pollingType = ((ResponseElement) pollingTypeList.get(0)).getValue();
					return pollingType;
				} 
			}catch(Exception ex){
				ex.printStackTrace();  
			}
		}
		return "";
	}
	/**
	 * Same lookup and empty-string fallback as getPollingType, for pollingTime.
	 */
	public String getPollingTime(ResponseData modelData) {
		String pollingTime = "";
		if(modelData != null){
			try{  
				ArrayList pollingTimeList = modelData.getElements("Response.GetClientNewsWelcomeInfoRsp.pollingTime");
				if (pollingTimeList != null && pollingTimeList.size() > 0) {
					pollingTime = ((ResponseElement) pollingTimeList.get(0)).getValue();
					return pollingTime;
				} 
			}catch(Exception ex){
				ex.printStackTrace();  
			}
		} 
		return "";
	}
}
