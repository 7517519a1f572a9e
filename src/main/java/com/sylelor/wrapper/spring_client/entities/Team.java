/*
 * Mutable holder for a team: the owning User, name, description, int status code, creation time
 * and an avatar string, each reached through a plain getter and setter.
 */
package com.sylelor.wrapper.spring_client.entities;

import java.sql.Timestamp;

public class Team {
	private Long team_id;
	
	/**
	 * TeamResource.toTeam does not set the owner, so a Team built that way reads null here until
	 * setTeam_owner is called.
	 */
	private User team_owner;
	
	private String team_name;
	
	private String team_description;
	
	/**
	 * Defaults to 0 when unset, since it is a primitive int.
	 */
	private int team_status;
	
	private Timestamp team_created;
	
	private String team_avatar;
	
	


	public Long getTeam_id() {
		return team_id;
	}

	public void setTeam_id(Long team_id) {
		this.team_id = team_id;
	}

	public User getTeam_owner() {
		return team_owner;
	}

	public void setTeam_owner(User team_owner) {
		this.team_owner = team_owner;
	}

	public String getTeam_name() {
		return team_name;
	}

	public void setTeam_name(String team_name) {
		this.team_name = team_name;
	}

	public String getTeam_description() {
		return team_description;
	}

	public void setTeam_description(String team_description) {
		this.team_description = team_description;
	}
	
	public int getTeam_status() {
		return team_status;
	}
	
	public void setTeam_status(int team_status) {
		this.team_status = team_status;
	}

	public Timestamp getTeam_created() {
		return team_created;
	}

	public void setTeam_created(Timestamp team_created) {
		this.team_created = team_created;
	}

	public String getTeam_avatar() {
		return team_avatar;
	}

	public void setTeam_avatar(String team_avatar) {
		this.team_avatar = team_avatar;
	}

	

}
