/*
 * Plain bean for a project: id, name, description, integer status and avatar string, each read and
 * written through its own getter and setter. project_id is a boxed Long, so it reads null until
 * set, while project_status starts at 0.
 */
package com.sylelor.wrapper.spring_client.entities;

public class Project {

	private Long project_id;

	private String project_name;

	private String project_description;

	private int project_status;

	private String project_avatar;

	public Long getProject_id() {
		return project_id;
	}

	public void setProject_id(Long project_id) {
		this.project_id = project_id;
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

	public int getProject_status() {
		return project_status;
	}

	public void setProject_status(int project_status) {
		this.project_status = project_status;
	}

	public String getProject_avatar() {
		return project_avatar;
	}

	public void setProject_avatar(String project_avatar) {
		this.project_avatar = project_avatar;
	}

}
