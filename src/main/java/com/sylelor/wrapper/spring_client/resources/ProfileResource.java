/*
 * Profile fields as a Spring HATEOAS resource, so it can carry links next to its data.
 * MainActivity puts profile_name and profile_about_me into the action bar subtitle when the
 * profile fetch returns one.
 */
package com.sylelor.wrapper.spring_client.resources;

import org.springframework.hateoas.ResourceSupport;

/**
 * Profile view carrying UserResource in place of the User entity.
 */
public class ProfileResource extends ResourceSupport {

	/**
	 * Boxed, so it reads null until set.
	 */
	private Long profile_id;

	private UserResource user;

	private String profile_name;

	private String profile_about_me;

	private String profile_pic;

	public Long getProfile_id() {
		return profile_id;
	}

	public void setProfile_id(Long profile_id) {
		this.profile_id = profile_id;
	}

	public UserResource getUser() {
		return user;
	}

	public void setUser(UserResource user) {
		this.user = user;
	}

	public String getProfile_name() {
		return profile_name;
	}

	public void setProfile_name(String profile_name) {
		this.profile_name = profile_name;
	}

	public String getProfile_about_me() {
		return profile_about_me;
	}

	public void setProfile_about_me(String profile_about_me) {
		this.profile_about_me = profile_about_me;
	}

	public String getProfile_pic() {
		return profile_pic;
	}

	public void setProfile_pic(String profile_pic) {
		this.profile_pic = profile_pic;
	}

}
