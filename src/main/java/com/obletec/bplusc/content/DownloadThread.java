/*
 * Background thread that, depending on a mode chosen at construction, either registers itself with
 * ClientHashProvider or asks AppState to fetch keys for one or several URLs. In every case it
 * passes itself as the ErrorCallback. onError has an empty body.
 */
package com.obletec.bplusc.content;

import android.content.Context;

import com.obletec.bplusc.content.callback.ErrorCallback;
import com.obletec.bplusc.drm.AppState;
import com.obletec.bplusc.drm.ClientHashProvider;
import com.obletec.bplusc.util.StringUtils;

public class DownloadThread extends Thread implements ErrorCallback
{
    private Context context;
    
    private String url;

    private String[] urls;
    
    private int mode = 0;
    
    /**
     * pageType types 1 and 3 choose prevaultUrl and types 2 and 6 choose vaulturl; any other type
     * leaves url null.
     */
    public DownloadThread(String prevaultUrl, String vaulturl, String pageType, Context context, int downloadMode)
    {
        switch (StringUtils.getType(pageType))
        {
            case 1:
            case 3:
                this.url = prevaultUrl;
                break;
            case 2:
            case 6:
                this.url = vaulturl;
                break;
            default:
                break;
        }
        this.context = context;
        
        mode = downloadMode;
    }
    
    /**
     * Sets mode 2 and leaves url unset, so run falls back to the urls array.
     */
    public DownloadThread(String[] urls , Context context)
    {
        this.urls = urls;
        this.context = context;
        
        mode = 2;
    }
    
    @Override
    public void run()
    {
        // Mode 0 does nothing, mode 1 registers with ClientHashProvider, and mode 2 fetches keys.
        switch (mode)
        {
            case 0:
                break;
            case 1:
                startTask();
                break;
            case 2:
                // The single url takes priority; the array is used only when url fails the
                // isInvalidUrl check, and invalid entries in it are skipped.
                if (!StringUtils.isInvalidUrl(url))
                {
                    AppState.getInstance(context).fetchKey(url, this);
                }
                else
                {
                    if (urls != null)
                    {
                        for (String downloadUrl : urls)
                        {
                            if (!StringUtils.isInvalidUrl(downloadUrl))
                            {
                                AppState.getInstance(context).fetchKey(downloadUrl, this);
                            }
                        }
                    }
                }
            default:
                break;
        }
        
        // The thread was built without a Runnable, so Thread.run adds no work here.
        super.run();
    }
    
    private void startTask()
    {
        try
        {
            ClientHashProvider.getInstance(context).register(this);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    @Override
    public void onError(int arg0)
    {
    }
    
    /**
     * Drops the context; a call to run after this would hand a null context to AppState or
     * ClientHashProvider.
     */
    public void destroy()
    {
        context = null;
    }
    
}
