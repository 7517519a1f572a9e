/*
 * Spring HATEOAS resource wrapping a list of projects; the list starts empty, not null, so reading
 * it before setProjects yields no items.
 */
package com.sylelor.wrapper.spring_client.resources;

import java.util.ArrayList;
import java.util.List;

import org.springframework.hateoas.ResourceSupport;

public class ProjectListResource extends ResourceSupport{

	private List<ProjectResource> projects = new ArrayList<>();

	public List<ProjectResource> getProjects() {
		return projects;
	}

	public void setProjects(List<ProjectResource> projects) {
		this.projects = projects;
	}
}
