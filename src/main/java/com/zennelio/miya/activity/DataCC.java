/*
 * Holds three RSA key values as public string fields that are set directly.
 */
package com.zennelio.miya.activity;

/**
 * RSA 密钥参数（front/bbx/encryption.htm）
 */
public class DataCC {
	public String modulus;
	public String pubexponent;
	public String privatexponet;
}
