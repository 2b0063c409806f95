package com.daltafen.api.recruit;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * Shared response helpers for the REST resources.
 */
public class Core {

	public static Response responseSuccess(String json) {
		return Response.status(Response.Status.OK).entity(json).type(MediaType.APPLICATION_JSON).build();
	}
}
