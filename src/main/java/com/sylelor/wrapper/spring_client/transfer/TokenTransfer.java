package com.sylelor.wrapper.spring_client.transfer;

/**
 * The server's answer to an authentication request: {"token": "..."}.
 */
public class TokenTransfer {

	private String token;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
