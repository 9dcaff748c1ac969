/*
 * Receives each reply from the service and forwards the result code and Bundle to its owning
 * presenter's onResponse, ignoring the body parcel. Before forwarding, it handles two cases: an
 * authentication token and one error code.
 */
package com.obletec.bplusc.presenter;

import android.os.Bundle;

import com.obletec.bplusc.layout.ErrorDialog;
import com.obletec.bplusc.util.ErrorMessages;
import com.norsavio.client.httpservice.aidl.BlockParcel;
import com.norsavio.client.httpservice.aidl.ICallBack;

class NativeCallback
    implements ICallBack
{

    NativeCallback(AbsPresenter absPresenter)
    {
        presenter = absPresenter;
    }

    @Override
    public void onResponse(String result, BlockParcel body, Bundle bundle)
    {
        // For an authenticate4 reply, a non-empty tokenId from the bundle is stored through
        // ErrorMessages before the presenter sees the result.
        String interfaceName = bundle.getString("reqInterfaceName");
        if(interfaceName != null && "authenticate4".equals(interfaceName))
        {
            String tokenId = bundle.getString("tokenId");
            if(tokenId != null && !"".equals(tokenId))
                ErrorMessages.setTokenId(tokenId);
        }
        // Code 2005 also shows an error dialog over the presenter's context, and the presenter
        // still receives the reply afterwards.
        if("2005".equals(result))
            (new ErrorDialog(presenter.context)).show(true, result, null);
        presenter.onResponse(result, bundle);
    }
    
    final AbsPresenter presenter;
}
