/*
 * A user's id and username as a Spring HATEOAS resource, the form ProfileResource holds as its
 * user; user_id stays null until set.
 */
package com.sylelor.wrapper.spring_client.resources;

import org.springframework.hateoas.ResourceSupport;

public class UserResource extends ResourceSupport {

	private Long user_id;

	private String username;

	public Long getUser_id() {
		return user_id;
	}

	public void setUser_id(Long user_id) {
		this.user_id = user_id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

}
