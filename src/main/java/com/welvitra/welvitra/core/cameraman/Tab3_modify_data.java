/*
 * Sends an edited caption for one image to the server as a form POST and reports the outcome to
 * ModifyCaptionActivity through dataResponse.
 */
package com.welvitra.welvitra.core.cameraman;

import com.welvitra.MyApp;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

public class Tab3_modify_data {
    public void commitCaption(final String imageId, final String caption, final ModifyCaptionActivity delegate) {

        RequestParams params = new RequestParams();
        params.add("imageId",imageId);
        params.add("caption",caption);

        // The form parameters are encoded as GBK, so Chinese captions are sent in that charset.
        params.setContentEncoding("GBK");

        MyApp.myHttpClientCamera.post("http://app.photo-service.example:6061/image/updateCaptionByImageId", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                System.out.println("发送成功" + new String(bytes));
                // Any success status counts as saved; the response body is only printed, decoded
                // with the platform default charset.
                delegate.dataResponse(true);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                System.out.println("发送失败");
                delegate.dataResponse(false);
            }
        });
    }
}
