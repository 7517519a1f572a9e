/*
 * Mutable holder for a user's profile: the owning User plus name, about-me text and a picture kept
 * as a string, each reached through a plain getter and setter.
 */
package com.sylelor.wrapper.spring_client.entities;

public class Profile {
	
	private Long profile_id;
	
	/**
	 * Holds the User object itself rather than an id, so a Profile and its User are read together.
	 */
	private User user;
	
	private String profile_name;
	
	private String profile_about_me;
	
	private String profile_pic;

	public Long getProfile_id() {
		return profile_id;
	}

	public void setProfile_id(Long profile_id) {
		this.profile_id = profile_id;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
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
