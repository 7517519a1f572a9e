/*
 * Link-carrying form of a membership record: the scalar fields of Members, with the user and
 * profile held as UserResource and ProfileResource and no team. toMembers converts back to a
 * Members entity but copies only part of the state.
 */
package com.sylelor.wrapper.spring_client.resources;

import com.sylelor.wrapper.spring_client.entities.Members;

import java.sql.Timestamp;

import org.springframework.hateoas.ResourceSupport;

public class MembersResource extends ResourceSupport {
	

	private Long members_id;
	
	private Timestamp members_created;
	
	private String members_uuid;
	
	private int members_status;
	
	private String members_req_email;

	private Timestamp members_confirm;
	
	private UserResource members_user;
	
	/**
	 * Has no counterpart in Members, so toMembers cannot carry it over.
	 */
	private ProfileResource members_profile;
	
	public Long getMembers_id() {
		return members_id;
	}

	public void setMembers_id(Long members_id) {
		this.members_id = members_id;
	}

	public Timestamp getMembers_created() {
		return members_created;
	}

	public void setMembers_created(Timestamp members_created) {
		this.members_created = members_created;
	}

	public String getMembers_uuid() {
		return members_uuid;
	}

	public void setMembers_uuid(String members_uuid) {
		this.members_uuid = members_uuid;
	}

	public int getMembers_status() {
		return members_status;
	}

	public void setMembers_status(int members_status) {
		this.members_status = members_status;
	}

	public String getMembers_req_email() {
		return members_req_email;
	}

	public void setMembers_req_email(String members_req_email) {
		this.members_req_email = members_req_email;
	}

	public Timestamp getMembers_confirm() {
		return members_confirm;
	}

	public void setMembers_confirm(Timestamp members_confirm) {
		this.members_confirm = members_confirm;
	}

	public UserResource getMembers_user() {
		return members_user;
	}

	public void setMembers_user(UserResource members_user) {
		this.members_user = members_user;
	}

	public ProfileResource getMembers_profile() {
		return members_profile;
	}

	public void setMembers_profile(ProfileResource members_profile) {
		this.members_profile = members_profile;
	}

	/**
	 * Builds a fresh Members from id, status, requested email and confirmation time; created,
	 * uuid, user and team stay null on the result. For example, a resource with id 7 and status 1
	 * yields a Members whose getMembers_id() is 7 and getMembers_created() is null.
	 */
	public Members toMembers(){
		Members m = new Members();
		
		m.setMembers_id(this.members_id);
		m.setMembers_status(this.members_status);
		m.setMembers_req_email(this.members_req_email);
		m.setMembers_confirm(this.members_confirm);
		
		return m;
	}
	
	

}
