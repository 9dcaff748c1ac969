package com.obletec.bplusc.presenter;

import android.os.Bundle;

import com.obletec.bplusc.layout.ErrorDialog;
import com.obletec.bplusc.util.ErrorMessages;
import com.norsavio.client.httpservice.aidl.BlockParcel;
import com.norsavio.client.httpservice.aidl.ICallBack;

/**
 * Forwards service results to the owning presenter.
 */
class NativeCallback
    implements ICallBack
{

    NativeCallback(AbsPresenter absPresenter)
    {
        presenter = absPresenter;
    }

    @Override
    public void onResponse(String s, BlockParcel blockparcel, Bundle bundle)
    {
        String s2 = bundle.getString("reqInterfaceName");
        // An authenticate4 reply with a non-empty tokenId stores the token before the presenter
        // sees the response.
        if(s2 != null && "authenticate4".equals(s2))
        {
            String s3 = bundle.getString("tokenId");
            if(s3 != null && !"".equals(s3))
                ErrorMessages.setTokenId(s3);
        }
        // Code 2005 shows an error dialog as well as, not instead of, normal delivery.
        if("2005".equals(s))
            (new ErrorDialog(presenter.context)).show(true, s, null);
        presenter.onResponse(s, bundle);
    }
    
    final AbsPresenter presenter;
}
