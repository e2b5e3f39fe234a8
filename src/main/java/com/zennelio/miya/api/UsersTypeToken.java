/*
 * A Gson TypeToken for Users; FetchUserTask passes its getType() to fromJson.
 */
package com.zennelio.miya.api;

import com.google.gson.reflect.TypeToken;
import com.zennelio.miya.bean.Users;

final class UsersTypeToken extends TypeToken<Users>
{
    final FetchUserTask owner;

    UsersTypeToken( FetchUserTask fetchusertask )
    {
        super();
        owner = fetchusertask;
    }
}
