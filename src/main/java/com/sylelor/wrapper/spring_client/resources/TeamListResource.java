/*
 * Spring HATEOAS resource wrapping a list of teams; ListAllRestTeamsFragment hands getTeams to its
 * adapter, and the list starts empty.
 */
package com.sylelor.wrapper.spring_client.resources;

import java.util.ArrayList;
import java.util.List;

import org.springframework.hateoas.ResourceSupport;

public class TeamListResource extends ResourceSupport{

	private List<TeamResource> teams = new ArrayList<>();

	public List<TeamResource> getTeams() {
		return teams;
	}

	public void setTeams(List<TeamResource> teams) {
		this.teams = teams;
	}
}
