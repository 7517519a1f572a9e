/*
 * Wraps a list of MembersResource entries in a Spring HATEOAS ResourceSupport so the list can
 * carry links.
 */
package com.sylelor.wrapper.spring_client.resources;

import java.util.ArrayList;
import java.util.List;

import org.springframework.hateoas.ResourceSupport;

public class MembersListResource extends ResourceSupport{
	
	/**
	 * Starts empty, so getMembers returns null only after setMembers(null).
	 */
	private List<MembersResource> members = new ArrayList<>();

	public List<MembersResource> getMembers() {
		return members;
	}

	public void setMembers(List<MembersResource> members) {
		this.members = members;
	}
}
