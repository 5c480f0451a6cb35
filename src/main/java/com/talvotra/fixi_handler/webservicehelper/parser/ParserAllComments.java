/*
 * Turns a Gson array of comment objects into ModelComment instances, one per element and in array
 * order. The constructor stores the array, and parse walks it, copying each recognised key onto
 * the matching setter. A key that is missing or JSON null is skipped, so that field keeps whatever
 * value a new ModelComment starts with.
 */
package com.talvotra.fixi_handler.webservicehelper.parser;

import com.talvotra.fixi_handler.models.ModelComment;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class ParserAllComments {

	private JsonArray jsonAllComments=null;

	public ParserAllComments(JsonArray jsonAllComments) {
		super();
		this.jsonAllComments = jsonAllComments;
	}
	
	
	/**
	 * Returns a new list each call, empty for an empty array; every element must be a JSON object
	 * or getAsJsonObject throws.
	 */
	public List<ModelComment> parse(){
		
		JsonObject jsonObject;
		JsonElement jsonElement;
		List<ModelComment> listComments = new ArrayList<ModelComment>();
		for(int count = 0; count<jsonAllComments.size();count++){
			ModelComment comment = new ModelComment();			
			jsonObject = jsonAllComments.get(count).getAsJsonObject();
	
			// The isJsonNull check matters because calling getAsString on a JSON null throws.
			if(jsonObject.has("name") && !jsonObject.get("name").isJsonNull()){
				jsonElement = jsonObject.get("name");
				comment.setName(jsonElement.getAsString());
			}
			// The commentText key is stored as the model's description.
			if(jsonObject.has("commentText") && !jsonObject.get("commentText").isJsonNull()){
				jsonElement = jsonObject.get("commentText");
				comment.setDescription(jsonElement.getAsString());
			}
			if(jsonObject.has("createdDate") && !jsonObject.get("createdDate").isJsonNull()){
				jsonElement = jsonObject.get("createdDate");
				comment.setCreatedDate(jsonElement.getAsString());
			}
			if(jsonObject.has("commentType") && !jsonObject.get("commentType").isJsonNull()){
				jsonElement = jsonObject.get("commentType");
				comment.setCommentType(jsonElement.getAsString());
			}
			if(jsonObject.has("imageName") && !jsonObject.get("imageName").isJsonNull()){
				jsonElement = jsonObject.get("imageName");
				comment.setImageName(jsonElement.getAsString());
			}
			if(jsonObject.has("imageURL") && !jsonObject.get("imageURL").isJsonNull()){
				jsonElement = jsonObject.get("imageURL");
				comment.setImageUrl(jsonElement.getAsString());
			}
			// Read with getAsBoolean rather than getAsString, so a value that is not a boolean
			// primitive throws here.
			if(jsonObject.has("isPublic") && !jsonObject.get("isPublic").isJsonNull()){
				jsonElement = jsonObject.get("isPublic");
				comment.setPublic(jsonElement.getAsBoolean());
			}
			listComments.add(comment);	
		}
		return listComments;
	}

}
