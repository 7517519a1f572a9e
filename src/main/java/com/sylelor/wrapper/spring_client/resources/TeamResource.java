/*
 * Link-carrying form of a team that swaps the owner for a MembersListResource of members and
 * converts back to a Team entity through toTeam.
 */
package com.sylelor.wrapper.spring_client.resources;

import com.sylelor.wrapper.spring_client.entities.Team;

import java.sql.Timestamp;

import org.springframework.hateoas.ResourceSupport;

public class TeamResource extends ResourceSupport{
	
	private Long team_id;
	private String team_name;
	private String team_description;
	private int team_status;
	private Timestamp team_created;
	private String team_avatar;
	/**
	 * Has no counterpart in Team, so toTeam drops it; it stays null until setTeam_members_pics is
	 * called.
	 */
	private MembersListResource team_members_pics;
	
	
	
	
	public Long getTeam_id() {
		return team_id;
	}
	public void setTeam_id(Long team_id) {
		this.team_id = team_id;
	}
	public MembersListResource getTeam_members_pics() {
		return team_members_pics;
	}
	public void setTeam_members_pics(MembersListResource team_members_pics) {
		this.team_members_pics = team_members_pics;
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
	
	/**
	 * Creates a new Team from name, description, status, id and avatar; team_created is not copied
	 * and the owner is not set, so both read null on the result. For example, id 4 and status 1
	 * yield a Team with getTeam_id() 4 and getTeam_owner() null.
	 */
	public Team toTeam(){
		
		Team t = new Team();
		
		t.setTeam_name(this.team_name);
		t.setTeam_description(this.team_description);
		t.setTeam_status(this.team_status);
		t.setTeam_id(this.team_id);
		t.setTeam_avatar(this.team_avatar);
		
		return t;
	}
	
	

}
