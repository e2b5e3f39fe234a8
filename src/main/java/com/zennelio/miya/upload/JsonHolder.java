/*
 * Final holder of one JSONObject in a package-private field, null by default.
 */
package com.zennelio.miya.upload;

import org.json.JSONObject;

public final class JsonHolder {
    JSONObject json = null;
}
