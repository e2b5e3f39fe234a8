/*
 * Fetches a user record and reports the outcome to the UserUpdateApi that created it, as an empty
 * message on its handler or through postMessage. initParams merges the caller's map with fixed
 * extra fields before the request. processResult reads the JSON status, and for status 1 it turns
 * the "user" string into Users with Gson.
 */
package com.zennelio.miya.api;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.zennelio.miya.bean.Users;
import com.zennelio.miya.uitls.httputil.HttpUtil;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

final class FetchUserTask extends HttpUtil.RequestCallback
{
    final HashMap params;

    final String url;

    final UserUpdateApi manager;
    
    FetchUserTask( UserUpdateApi userupdateapi, Context context, HashMap hashmap, String s )
    {
        super( context, false );
        manager = userupdateapi;
        params = hashmap;
        url = s;
    }

    @Override
    protected final boolean processResult( String s )
        throws Exception
    {
        try {
			JSONObject obj = new JSONObject( s );
			Type type = (new UsersTypeToken( this )).getType();
			int i = obj.getInt( "status" );
			// Status 2 and 0 are forwarded as the same empty message code, and any other status
			// sends nothing.
			if( 2 == i )
				manager.handler.sendEmptyMessage( 2 );
			else if( 1 == i ){
				String user = obj.getString( "user" );
				Gson gson = new Gson();
				Users u = (Users)gson.fromJson( user , type );
				// Gson returns null for a "null" user string, and that case is reported as 2100,
				// the same code a failed request gets.
				if( u != null ){
					manager.postMessage( 10055, u );
				} else {
					manager.postMessage( 2100, null );
				}			
			}
			else if( i == 0 )
				manager.handler.sendEmptyMessage( 0 );
		} catch ( Exception e) {
			// Malformed JSON or a missing "status" or "user" key ends up here and is reported as
			// 0.
			manager.handler.sendEmptyMessage( 0 );
		}

        return true;
    }

    @Override
    protected final void processFailed( boolean flag )
    {

        manager.postMessage( 2100, null );
    }

    @Override
    protected final void initParams( Map<String, Object> map )
    {
        map.putAll( params );
        map.put( "sort", Integer.valueOf( 1 ) );
        map.put( "joined", Boolean.valueOf( false ) );
        map.put( "session-debug-flag", Boolean.valueOf( true ) );
        Log.i( "xiugaiURL", url + map.toString() );
    }
}
