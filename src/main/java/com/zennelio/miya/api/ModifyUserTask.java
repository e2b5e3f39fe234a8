/*
 * Sends a user change request and maps the reply to a message on the UserUpdateApi. Status "1"
 * posts -1. Any other status, a parse error or a failed request posts 2100. initParams sends only
 * the caller's parameters.
 */
package com.zennelio.miya.api;

import android.content.Context;
import android.util.Log;

import com.zennelio.miya.uitls.httputil.HttpUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

final class ModifyUserTask extends HttpUtil.RequestCallback
{
    final String url;

    final HashMap params;

    final UserUpdateApi manager;
    
    ModifyUserTask( UserUpdateApi userupdateapi, Context context, HashMap hashmap, String s )
    {
        super( context, false );
        manager = userupdateapi;
        params = hashmap;
        url = s;
    }

    @Override
    protected final void processFailed( boolean flag )
    {
    	manager.postMessage( 2100, null );
        
    }

    @Override
    protected final boolean processResult( String s )
        throws Exception
    {
        try {
			JSONObject json = new JSONObject( s );
			String status = json.getString( "status" );
			// getString throws when "reason" is absent, so such a reply is reported as 2100 even
			// when status is "1".
			String reason = json.getString( "reason");
			
			if( "1".equals( status ) ){
	            manager.postMessage( -1, null );
	        } else {
	            manager.postMessage( 2100, null );
	        }
		} catch (Exception e) {
			manager.postMessage( 2100, null );
		}

        // The result is always false, whatever the reply held.
        return false;
        
    }

    @Override
    protected final void initParams( Map<String, Object> map )
    {
        map.putAll( params );
        Log.i( "xiugaiURL", url + map.toString() );
    }
}
