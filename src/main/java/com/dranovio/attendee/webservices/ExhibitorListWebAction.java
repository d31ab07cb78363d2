/*
 * Applies one exhibitor-list sync response to the local object store. setResultsData walks the
 * adds, updates and deletes arrays in that order, copies each record's fields onto the Exhibitor
 * returned by Exhibitor.getExhibitor, and hands its nested categories, documents, press releases,
 * videos and extra fields to the private helpers. The helpers share the same ManagedObjectContext
 * and save it after every nested item. The main method saves once more after storing the new
 * update id. The static hasExecuted flag is cleared by the constructor and set only when
 * setResultsData finishes.
 */
package com.dranovio.attendee.webservices;

import android.content.Intent;
import android.text.TextUtils;

import com.dranovio.attendee.AttendeeApp;
import com.dranovio.attendee.models.Exhibitor;
import com.dranovio.attendee.models.ExhibitorAdditionalInfo;
import com.dranovio.attendee.models.ExhibitorLiterature;
import com.dranovio.attendee.models.ExhibitorPressRelease;
import com.dranovio.attendee.models.ExhibitorVideo;
import com.dranovio.attendee.models.ManagedObjectContext;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class ExhibitorListWebAction extends NativeWebAction {

	/**
	 * Static, so it is shared by every instance: creating any new action clears it for all
	 * readers, and any setResultsData that finishes sets it.
	 */
	public static boolean hasExecuted = false;
	
	public static boolean hasExecuted() {
		return hasExecuted;
	}
	
	public ExhibitorListWebAction() {
		this.setAction("exhibitorListV2.0.jsp");
		// Starts from the id stored by the last saveLastUpdateId call; setResultsData treats a
		// null saved id as the first sync.
		this.setLastUpdateId(savedLastUpdateId());
		hasExecuted = false;
	}
	
	public void setResultsData(Object results) {
		// The response must be a JSON object; each of adds, updates and deletes may be absent, in
		// which case that phase is skipped.
		JSONObject jsonObject = (JSONObject) results;
		JSONArray adds = (JSONArray)jsonObject.get("adds");
		JSONArray updates = (JSONArray)jsonObject.get("updates");
		JSONArray deletes = (JSONArray)jsonObject.get("deletes");
		
		ManagedObjectContext context = ManagedObjectContext.getInstance(); 

		// Checked before the new update id is stored further down, so this still reflects the
		// previous run.
		if(this.savedLastUpdateId() == null)
		{
			//On the first sync, seed a placeholder exhibitor
			Exhibitor dummyExhibitor = Exhibitor.getExhibitor(context, "OTHER");
			dummyExhibitor.setLocation("N/A");
			dummyExhibitor.setRecordDirty(true);
			dummyExhibitor.setName("Dummy");
		}
		
		if(adds != null)
		{
			for(int i = 0; i < adds.size(); i++)
			{
				JSONObject info = (JSONObject)adds.get(i);
				// The uid keys the exhibitor record; adds and updates go through the same
				// Exhibitor.getExhibitor lookup.
				String myUID = (String) info.get("uid");

				Exhibitor exhibitor = Exhibitor.getExhibitor(context, myUID);

				exhibitor.setAddress((String)info.get("address"));
				exhibitor.setCity((String)info.get("city"));
				exhibitor.setState((String)info.get("state"));
				exhibitor.setZipCode((String)info.get("zipCode"));
				exhibitor.setCountry((String)info.get("country"));
				exhibitor.setDescription((String)info.get("description"));
				exhibitor.setImageURL((String)info.get("image"));
				exhibitor.setLocation((String)info.get("location"));
				// isFeatured must be present in every add, because the name step below unboxes the
				// same value in a ternary and a missing key throws NullPointerException there; a
				// featured exhibitor named Acme is stored as *Acme.
				exhibitor.setFeatured((Boolean)info.get("isFeatured"));

				// Booth sort key: every character except digits and dots is stripped before
				// parsing, so "Hall B-1204" becomes 1204. "N/A" (empty after stripping), "12.5"
				// (the dot is kept) or a missing location (String.valueOf gives "null", stripped
				// to empty) all throw NumberFormatException and fall back to 999999.
				Integer boothInt = 999999;
				try {
					boothInt = Integer.parseInt(String.valueOf(info.get("location")).replaceAll("[^\\d.]", ""));
				} catch(NumberFormatException e) {
					boothInt = 999999;
				}
				exhibitor.setSortBooth(boothInt);


				//Mark featured exhibitors with an asterisk in the list
				exhibitor.setName(((Boolean)info.get("isFeatured")) ? "*" + ((String)info.get("name")) : ((String)info.get("name")));
				exhibitor.setPDFURL((String)info.get("pdf"));
				exhibitor.setPhoneNumber((String)info.get("phone"));
				exhibitor.setURL((String)info.get("website"));
				exhibitor.setAppointmentsEnabled((Boolean)info.get("appointmentsEnabled"));
				exhibitor.setEmail((String)info.get("email"));
				exhibitor.setFbLink((String)info.get("fbLink"));
				exhibitor.setLnLink((String)info.get("lnLink"));
				exhibitor.setTwitterLink((String)info.get("twitterLink"));
				exhibitor.setGoogleLink((String)info.get("googleLink"));
				exhibitor.setShowCode((String)info.get("showCode"));
				// hide_exh is applied only when the key is sent, so an absent key leaves the
				// stored hidden flag unchanged.
				if(info.containsKey("hide_exh")){
				exhibitor.setExhibitorHidden((Boolean)info.get("hide_exh"));
				}

				// Runs after the booth key is computed, so this placeholder text never feeds
				// sortBooth; it only replaces a null or empty location.
				if(TextUtils.isEmpty(exhibitor.getLocation()))
				{
					exhibitor.setLocation("Unknown Location");
				}

				//Let's add our exhibitor to our categories
				JSONArray categories = (JSONArray)info.get("categories");
				// Each nested array is optional; a missing one means the helper for that kind is
				// not called for this exhibitor.
				if(categories != null) {
					addCategoriesToExhibitor(categories, exhibitor);
				}
				
				JSONArray documents = (JSONArray)info.get("documents");
				if(documents != null) {
					addOrRemoveLiteratureDocumentsToExhibitor(documents, exhibitor, context);
				}

				JSONArray press = (JSONArray)info.get("press");
				if(press != null) {
					addPressReleasesToExhibitor(press, exhibitor, context);
				}

				JSONArray videos = (JSONArray)info.get("videos");
				if(videos != null) {	
					addVideosToExhibitor(videos, exhibitor, context);
				}

				JSONArray additionalInfos = (JSONArray)info.get("additional_info");
				if(additionalInfos != null) {
					addAdditionalInfosToExhibitor(additionalInfos, exhibitor, context);
				}
		
				exhibitor.setRecordDirty(true);

				
				// Broadcasts at i = 0, 20, 40 and so on, so listeners can refresh during a long
				// load; the send after the loop covers the records after the last multiple of 20.
				if(i % 20 == 0)
					AttendeeApp.sendNotification(new Intent("com.dranovio.attendee.EXHIBITORS_UPDATED"));	
			}
			AttendeeApp.sendNotification(new Intent("com.dranovio.attendee.EXHIBITORS_UPDATED"));
		}
		
		if(updates != null)
		{
			for(int i = 0; i < updates.size(); i++)
			{
				JSONObject obj = (JSONObject)updates.get(i);

				// Updates set the same fields as adds except the pdf link, which is not read here,
				// so an update leaves the stored PDF URL unchanged.
				Exhibitor exhibitor = Exhibitor.getExhibitor(context, (String)obj.get("uid"));
                    exhibitor.setAddress((String) obj.get("address"));
                    exhibitor.setCity((String) obj.get("city"));
                    exhibitor.setState((String) obj.get("state"));
                    exhibitor.setZipCode((String) obj.get("zipCode"));
                    exhibitor.setCountry((String) obj.get("country"));
                    exhibitor.setDescription((String) obj.get("description"));
                    exhibitor.setImageURL((String) obj.get("image"));
                    exhibitor.setLocation((String) obj.get("location"));
                    if (obj.containsKey("hide_exh")) {
                        exhibitor.setExhibitorHidden((Boolean) obj.get("hide_exh"));
                    }
                    // Same booth key rule as for adds: digits and dots kept, 999999 when parsing
                    // fails.
                    Integer boothInt;
                    try {
                        boothInt = Integer.parseInt(String.valueOf(obj.get("location")).replaceAll("[^\\d.]", ""));
                    } catch (NumberFormatException e) {
                        boothInt = 999999;
                    }
                    exhibitor.setSortBooth(boothInt);
                    exhibitor.setFeatured((Boolean) obj.get("isFeatured"));
                    exhibitor.setSortBooth(boothInt);

                    //Mark featured exhibitors with a prefix in the list
                    exhibitor.setName(((Boolean) obj.get("isFeatured")) ? "*" + ((String) obj.get("name")) : ((String) obj.get("name")));
                    exhibitor.setPhoneNumber((String) obj.get("phone"));
                    exhibitor.setURL((String) obj.get("website"));
					exhibitor.setAppointmentsEnabled((Boolean)obj.get("appointmentsEnabled"));
					exhibitor.setEmail((String)obj.get("email"));
					exhibitor.setFbLink((String)obj.get("fbLink"));
					exhibitor.setLnLink((String)obj.get("lnLink"));
					exhibitor.setTwitterLink((String)obj.get("twitterLink"));
					exhibitor.setGoogleLink((String)obj.get("googleLink"));
					exhibitor.setShowCode((String)obj.get("showCode"));

                if(TextUtils.isEmpty(exhibitor.getLocation()))
                {
                    exhibitor.setLocation("Unknown Location");
					}

                //Let's add our exhibitor to our categories
                JSONArray categories = (JSONArray)obj.get("categories");
                if(categories != null) {
                    addCategoriesToExhibitor(categories, exhibitor);
                }
                //Let's add our exhibitor's literature files
                JSONArray documents = (JSONArray) obj.get("documents");
                if (documents != null) {
                    addOrRemoveLiteratureDocumentsToExhibitor(documents, exhibitor, context);
                }

                //Let's add our exhibitor's press release files
                JSONArray press = (JSONArray) obj.get("press");
                if (press != null) {
                    addPressReleasesToExhibitor(press, exhibitor, context);
                }

                //Let's add our exhibitor's video files
                JSONArray videos = (JSONArray) obj.get("videos");
                if (videos != null) {
                    addVideosToExhibitor(videos, exhibitor, context);
                }

                //Let's add our exhibitor's additional info
                JSONArray additionalInfos = (JSONArray) obj.get("additional_info");
                if (additionalInfos != null) {
                    addAdditionalInfosToExhibitor(additionalInfos, exhibitor, context);
                }
				
				exhibitor.setRecordDirty(true);
            }
			
			AttendeeApp.sendNotification(new Intent("com.dranovio.attendee.EXHIBITORS_UPDATED"));
		}
		
		if(deletes != null)
		{
			for(int i = 0; i < deletes.size(); i++)
			{
				// Delete entries are plain uid strings, not objects.
				String uid = (String)deletes.get(i);
				
				Exhibitor exhibitor = Exhibitor.getExhibitor(context, uid);
				
				// The removal is persisted by the context.save near the end of this method.
				context.deleteObject(exhibitor);
			}
			
			AttendeeApp.sendNotification(new Intent("com.dranovio.attendee.EXHIBITORS_UPDATED"));
		}
		
		//Store what our last update Id was.
		this.setLastUpdateId((String)jsonObject.get("updateId"));
		// The update id is read and stored whether or not any of the three arrays were present.
		this.saveLastUpdateId();
	
        context.save();

		AttendeeApp.sendNotification(new Intent("com.dranovio.attendee.EXHIBITORS_UPDATED"));
		// Set only after the save and the final broadcast; a cast or null error earlier in the
		// method leaves it false.
		hasExecuted = true;
	}

	/**
	 * Adds the appropriate categories for the given exhibitor
	 * @param categories - The list of categories either passed in with the Adds or Updates (categories needed when we add or update an exhibitor)
	 * @param exhibitor - The exhibitor we are adding to the category
	 */
	private void addCategoriesToExhibitor(JSONArray categories, Exhibitor exhibitor) {

		// Each element is a category id string passed straight to addCategory; this helper only
		// adds categories and never removes them.
		for(int j=0;j<categories.size();++j)
		{
			
			//Let's actually get our category and add the exhibitor to it
			String categoryID = ((String)categories.get(j));
							
			exhibitor.addCategory(categoryID);
		}	
	}
	
	/**
	 * Adds or removes the appropriate documents for the given exhibitor
	 * @param documents - The list of documents either passed in with the Adds or Updates
	 * @param exhibitor - The exhibitor we are adding to the literature file
	 */
	private void addOrRemoveLiteratureDocumentsToExhibitor(JSONArray documents, Exhibitor exhibitor, ManagedObjectContext context) {
		

		
		// Each document carries id, title, url, status and an optional order; status must be
		// present, since it is compared without a null check.
		for(int j = 0; j < documents.size(); j++)
		{
			JSONObject doc = (JSONObject)documents.get(j);

			String litID = (String)doc.get("id");
			String litTitle = (String) doc.get("title");
			String litURL = (String) doc.get("url");
			int 	litOrder = 0;
			// json-simple parses whole numbers as Long, so order is unboxed to long and narrowed
			// to int; a missing order stays 0.
			if(doc.get("order") != null) {
				litOrder = (int) (long) ((Long)doc.get("order"));
			}
			//Let's actually get our literature record for this exhibitor and fill it in.
			ExhibitorLiterature newLiterature = ExhibitorLiterature.getLiteratureForExhibitor(context, litID);
			newLiterature.setLiteratureID(litID);
			newLiterature.setLiteratureTitle(litTitle);
			newLiterature.setLiteratureURL(litURL);
			newLiterature.setLiteratureOrder(litOrder);
			
			String litStatus = ((String)doc.get("status"));
				// A DELETED document is flagged and detached from the exhibitor; with any other
				// status the refreshed fields are kept, and the record is attached only when
				// getID() is 0.
				if(litStatus.equalsIgnoreCase("DELETED"))
				{
					newLiterature.setDeleted(true);
					exhibitor.removeLiterature(newLiterature);
				}
				else
				{
					//If it is a brand new/fresh literature record (IE it doesn't already exist in our database), we add it to the exhibitor
					if(newLiterature.getID() == 0)
					{	
						exhibitor.addLiterature(newLiterature);
					}
				}
				// Saved per document, so items handled before a failure later in the array stay
				// written.
				context.save();
		}
	}
	
	/**
	 * Follows the literature helper keyed by press release id: fields are refreshed, DELETED
	 * detaches, other statuses attach only records whose getID() is 0, and the context is saved
	 * after each item.
	 */
	private void addPressReleasesToExhibitor(JSONArray press, Exhibitor exhibitor, ManagedObjectContext context) {

		
		for(int j = 0; j < press.size(); j++)
		{
			JSONObject prs = (JSONObject)press.get(j);

			String prsID = (String)prs.get("id");
			String prsTitle = (String) prs.get("title");
			String prsURL = (String) prs.get("url");
			int 	prsOrder = 0;
			if(prs.get("order") != null) {
				prsOrder = (int) (long) ((Long)prs.get("order"));
			}
			ExhibitorPressRelease newPressRelease = ExhibitorPressRelease.getPressReleaseForExhibitor(context, prsID);
			newPressRelease.setPressReleaseID(prsID);
			newPressRelease.setPressReleaseTitle(prsTitle);
			newPressRelease.setPressReleaseURL(prsURL);
			newPressRelease.setPressReleaseOrder(prsOrder);
			String prsStatus = ((String)prs.get("status"));
			if(prsStatus.equalsIgnoreCase("DELETED"))
			{
				newPressRelease.setDeleted(true);
				exhibitor.removePressRelease(newPressRelease);
			}
			else
			{
				//If it is a brand new/fresh press release record (IE it doesn't already exist in our database), we add it to the exhibitor
				if(newPressRelease.getID() == 0)
				{
					exhibitor.addPressRelease(newPressRelease);
				}
			}
			context.save();
		}
	}
	
	/**
	 * Handles videos like the literature helper, except the id is trimmed for both lookup and
	 * storage, so "v12 " and "v12" reach the same record; the id must not be null.
	 */
	private void addVideosToExhibitor(JSONArray videos, Exhibitor exhibitor, ManagedObjectContext context) {

		
		for(int j = 0; j < videos.size(); j++)
 
		{
			JSONObject vid = (JSONObject)videos.get(j);
			
			String vidID = (String)vid.get("id");
			String vidTitle = (String) vid.get("title");
			String vidURL = (String) vid.get("url");
			int  vidOrder = 0;
			if(vid.get("order") != null) {
				vidOrder = (int) (long) ((Long)vid.get("order"));
			}
			
			// The lookup and the stored video id both use the trimmed id.
			ExhibitorVideo newVideo = ExhibitorVideo.getVideoForExhibitor(context, vidID.trim());
			newVideo.setVideoID(vidID.trim());
			newVideo.setVideoTitle(vidTitle);
			newVideo.setVideoURL(vidURL);
			newVideo.setVideoOrder(vidOrder);
			
			String vidStatus = ((String)vid.get("status"));
			if(vidStatus.equalsIgnoreCase("DELETED"))
			{
				newVideo.setDeleted(true);
				exhibitor.removeVideo(newVideo);
			}
			else
			{
				//If it is a brand new/fresh video record (IE it doesn't already exist in our database), we add it to the exhibitor
				if(newVideo.getID() == 0)
				{
					exhibitor.addVideo(newVideo);
				}
			}
			context.save();
		}
	}
	
	private void addAdditionalInfosToExhibitor(JSONArray additionalInfos, Exhibitor exhibitor, ManagedObjectContext context) {
		
		for (int i=0; i<additionalInfos.size(); i++) {
			
			JSONObject additionalInfo = (JSONObject)additionalInfos.get(i);
			
			String fieldName = (String)additionalInfo.get("field_name");
			String fieldValue = (String)additionalInfo.get("field_value");
			
			// Extra fields are keyed by exhibitor uid, "_" and field name, so exhibitor E7 with
			// field Hours maps to E7_Hours and repeats of a field name for one exhibitor share a
			// key; this helper never removes extra fields.
			ExhibitorAdditionalInfo newAdditionalInfo = ExhibitorAdditionalInfo.getAdditionalInfoForExhibitorByUniqueId(context, exhibitor.getUID() + "_" + fieldName);
			newAdditionalInfo.setFieldName(fieldName);
			newAdditionalInfo.setFieldValue(fieldValue);


			if (newAdditionalInfo.getID() == 0) {
				exhibitor.addAdditionalInfo(newAdditionalInfo);
			}
			context.save();
		}
	}
}
