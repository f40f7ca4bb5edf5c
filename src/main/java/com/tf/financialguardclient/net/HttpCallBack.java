/*
 * Adapts a Retrofit Callback to the single IpHttpCallBack.onResult method, so callers handle
 * success and failure in one place.
 */
package com.tf.financialguardclient.net;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class HttpCallBack<T> implements Callback <T> {
    
    public IpHttpCallBack<T> ipEvent;
    
    public HttpCallBack (IpHttpCallBack<T>callBack){
        this.ipEvent = callBack;
    }

    @Override
    public void failure( RetrofitError error ) {
        // On failure the listener gets a null result with the error's HTTP response, which may
        // itself be null when no response arrived.
        ipEvent.onResult( null,error.getResponse() );
    }

    @Override
    public void success( T result, Response response ) {
        ipEvent.onResult( result,response );
        System.out.println( "test"+response.getBody() );
        System.out.println( "HttpUrl"+response.getUrl() );
    }
    
    public static interface IpHttpCallBack<T> {
        void onResult( T t, Response response );
    }

}
