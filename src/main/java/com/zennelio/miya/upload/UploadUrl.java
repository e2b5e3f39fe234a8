package com.zennelio.miya.upload;

import com.zennelio.miya.uitls.ServerConfig;

/**
 * Holds the upload endpoint, BASE_URL plus front/upload.htm?, ready for query parameters to be
 * appended.
 */
public final class UploadUrl {
    public String url = ServerConfig.BASE_URL + "front/upload.htm?";
}
