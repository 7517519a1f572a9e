/*
 * Mutable holder for one membership record: it ties a User to a Team and carries the record's
 * creation and confirmation timestamps, a uuid string, an int status code and a requested email.
 * Each method only reads or writes one field, so nothing is checked or defaulted beyond Java's own
 * defaults.
 */
package com.sylelor.wrapper.spring_client.entities;

import java.sql.Timestamp;

public class Members {
	
	
	private Long members_id;
	
	private User members_user;
	
	private Team members_team;
	
	private Timestamp members_created;
	
	private String members_uuid;
	
	/**
	 * Being a primitive int, the status reads 0 until set, whereas the object fields read null.
	 */
	private int members_status;
	
	private String members_req_email;

	/**
	 * MembersResource.toMembers fills this field but leaves created, uuid, user and team unset.
	 */
	private Timestamp members_confirm;
	
	public Long getMembers_id() {
		return members_id;
	}
	public void setMembers_id(Long members_id) {
		this.members_id = members_id;
	}
	public User getMembers_user() {
		return members_user;
	}
	public void setMembers_user(User members_user) {
		this.members_user = members_user;
	}
	public Team getMembers_team() {
		return members_team;
	}
	public void setMembers_team(Team members_team) {
		this.members_team = members_team;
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
	
}
