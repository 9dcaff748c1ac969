/*
 * Presenter for download actions whose request name and reply message both depend on the
 * DownloadType given at construction. getRequestName maps the type to a request name.
 * prepareRequest passes the type into the request when it is a downloadContent instance.
 * onResponse posts the reply with the original Bundle attached as message data.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.httpservice.util.DownloadType;
import com.obletec.bplusc.presenter.nativerequest.downloadContent;
import com.obletec.bplusc.presenter.parser.ContentDocParser;

public class DownloadContentPresenter extends AbsPresenter{

	public DownloadContentPresenter(Context context, Handler handler, DownloadType downloadType) {
		super(context, handler);
		this.downloadType = downloadType;
	}

	@Override
	protected void prepareRequest(){
		// Runs inside sendRequest after the id and params are set, so the type is in the request
		// before it is sent.
		if(request instanceof downloadContent){
			((downloadContent) request).setmDownloadType(this.downloadType);
		}
	}
	
	/**
	 * Synchronized, so overlapping replies to this instance are handled one at a time.
	 */
	@Override
	public synchronized void onResponse(final String code, final Bundle params) {
		params.getString("/data/data/com.norsavio.client/cache/images/");
		params.getString("downloadSize");
		byte[] content = params.getByteArray("bytes"); 
		params.getString("Flag");
		Message message = Message.obtain();

		// Only three types set what: GENERALIZATION_HTTP and DOWNLOAD_START give 20,
		// DOWNLOAD_IMAGE_HTTP gives 1, and any other type keeps what at 0 from obtain().
		switch (this.downloadType) {
		case GENERALIZATION_HTTP:
			message.what = 20;
			break;
		case DOWNLOAD_IMAGE_HTTP:
			message.what = 1;
			break;
		case DOWNLOAD_START:
			message.what = 20;
			break;
		}
		if(content!=null){
			new String(content);
		}
        if ("2016".equals(code)) {
            // 返回2016时直接解析缓存文件
            message.obj = ContentDocParser.parse(getCacheFile());
        } else {
            // Otherwise the parsed document travels inside the Bundle under "doc" rather than in
            // obj.
            params.putSerializable("doc", loadDocument());
        }
        // The code goes to arg2 here, not arg1 as in the other presenters, and a null code becomes
        // -1.
        message.arg2 = Integer.valueOf(code == null ? "-1" : code);
        message.setData(params);
        if (handler != null) {
			handler.sendMessage(message);
		}
	}

	private DownloadType downloadType;
	protected final String presenterName = "DownloadContentPresenter";

	/**
	 * Binds the native service when none is held, before the first request is sent.
	 */
	public void prepare() {
		bindNativeService(context);
	}

	@Override
	protected String getRequestName() {
		return getDownloadRequestName();
	}
	
	/**
	 * Several types share a name; for example, DOWNLOAD_PAUSE and DOWNLOAD_ALL_PAUSE both give
	 * "PauseDownloadContent". Types not listed map to an empty name.
	 */
	public String getDownloadRequestName(){
        String requestName = "";
        switch (downloadType) {
            case GENERALIZATION_HTTP:
            case DOWNLOAD_START:
            case DOWNLOAD_START_FASCICLE:
            case DOWNLOAD_START_NEWSPAPER:
                requestName = "downloadContent";
                break;
            case DOWNLOAD_PAUSE:
            case DOWNLOAD_ALL_PAUSE:
            	requestName = "PauseDownloadContent";
                break;
            case DOWNLOAD_PART_CONTENT:
            	requestName = "PartDownloadContent";
                break;
            case DOWNLOAD_PART_LISTENBOOK:
            	requestName = "PartDownloadContent";
                break;
            case DOWNLOAD_UPDATE:
            	requestName = "UpdateDownloadContent";
                break;
            case DOWNLOAD_DELETE:
            	requestName = "DeleteDownloadContent";
                break;
            case DOWNLOAD_IMAGE_HTTP:
            	requestName = "ImageDownloadContent";
                break;
        }
        return requestName;
    }
}
