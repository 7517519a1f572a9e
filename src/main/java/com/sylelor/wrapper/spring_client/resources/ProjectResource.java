/*
 * Link-carrying form of a project: id, owning Team, name, description, int status, creation time
 * and avatar string. toProject turns it into a Project entity, copying only the scalar fields it
 * names.
 */
package com.sylelor.wrapper.spring_client.resources;

import com.sylelor.wrapper.spring_client.entities.Project;
import com.sylelor.wrapper.spring_client.entities.Team;

import java.sql.Timestamp;

import org.springframework.hateoas.ResourceSupport;

public class ProjectResource extends ResourceSupport {
	
	private Long project_id;
	/**
	 * Holds the Team entity itself rather than a TeamResource, and toProject does not pass it on.
	 */
	private Team project_team;
	private String project_name;
	private String project_description;
	private int project_status;
	/**
	 * Not copied by toProject, so the creation time is lost in that conversion.
	 */
	private Timestamp project_created;
	private String project_avatar;
	
	
	public String getProject_avatar() {
		return project_avatar;
	}
	public void setProject_avatar(String project_avatar) {
		this.project_avatar = project_avatar;
	}
	public Long getProject_id() {
		return project_id;
	}
	public void setProject_id(Long project_id) {
		this.project_id = project_id;
	}
	public Team getProject_team() {
		return project_team;
	}
	public void setProject_team(Team project_team) {
		this.project_team = project_team;
	}
	public int getProject_status() {
		return project_status;
	}
	public void setProject_status(int project_status) {
		this.project_status = project_status;
	}
	
	public Timestamp getProject_created() {
		return project_created;
	}
	public void setProject_created(Timestamp project_created) {
		this.project_created = project_created;
	}
	public String getProject_name() {
		return project_name;
	}
	public void setProject_name(String project_name) {
		this.project_name = project_name;
	}
	public String getProject_description() {
		return project_description;
	}
	public void setProject_description(String project_description) {
		this.project_description = project_description;
	}
	
	/**
	 * Builds a new Project and passes name, description, status, id and avatar to its setters; the
	 * team and creation time are not passed, so a caller needing them must set them on the result.
	 */
	public Project toProject(){
		Project p = new Project();
		
		p.setProject_name(this.project_name);
		p.setProject_description(this.project_description);
		p.setProject_status(this.project_status);
		p.setProject_id(this.project_id);
		p.setProject_avatar(this.project_avatar);
		
		return p;
		
	}
	
}
