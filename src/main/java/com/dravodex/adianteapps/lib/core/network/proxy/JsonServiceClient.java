/*
 * Sends GET or POST requests through WebServiceClient and checks the JSON reply before handing it
 * back, either as a string or as the name of a stored file. Every public fetch method runs
 * get_post to obtain the response stream and then passes it to parseToString or parseToFile. Both
 * parsers require a top-level integer "code" equal to JSON_SERVICE_CODE_OK. Anything else becomes
 * a JsonClientException. getGenericUrlParameters builds the standard client-description query
 * parameters that callers can pass as getParameters.
 */
package com.dravodex.adianteapps.lib.core.network.proxy;

import com.dravodex.adianteapps.lib.AdianteAppsLib;
import com.dravodex.adianteapps.lib.core.helper.Configuration;
import com.dravodex.adianteapps.lib.core.storagemanager.storage.FileStorage;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonServiceClient {

	public static final int JSON_SERVICE_CODE_OK = 1;
	
	/**
	 * Carries either a service error code, or a wrapped parse or storage failure with the flag
	 * set.
	 */
	public static class JsonClientException extends Exception{
		private static final long serialVersionUID = -933473925873680262L;
		private int code;
		private boolean causedByExternalException;

		public JsonClientException(int code) {
			super();
			this.causedByExternalException = false;
			this.code = code;
		}
		
		/**
		 * Wrapped failures leave code at JSON_SERVICE_CODE_OK, so isCausedByExternalException is
		 * what separates them from service error codes.
		 */
		public JsonClientException(Throwable throwable) {
			super(throwable);
			this.code = JSON_SERVICE_CODE_OK;
			this.causedByExternalException = true;
		}
		
		public boolean isCausedByExternalException() {
			return causedByExternalException;
		}

		public int getCode() {
			return code;
		}
		
	}
	
	/**
	 * Hashtable rejects null values, so put throws NullPointerException if any Configuration
	 * getter returns null; client_code falls back to an empty string instead.
	 */
	public static Hashtable<String, String> getGenericUrlParameters(){
		Hashtable<String, String> params = new Hashtable<String, String>();
        params.put("client_type",Configuration.getClientType());
        params.put("client_platform",Configuration.getClientPlatform());
        params.put("client_version",Integer.toString(AdianteAppsLib.version));
        params.put("display_density",Configuration.getScreenDensityString());
        params.put("language",Configuration.getLanguage());
        params.put("client_code",Configuration.getConfigurationString("client_code", ""));
        return params;
	}
	
	public static String getResultAsString(String urlBase, Hashtable<String, String> getParameters) throws WebServiceClient.WebServiceClientException, JsonClientException{
		InputStream in = get_post(false, urlBase, getParameters, null);
		return parseToString(in);
	}
	
	public static String getResultAsFile(String urlBase, Hashtable<String, String> getParameters) throws WebServiceClient.WebServiceClientException, JsonClientException{
		InputStream in = get_post(false, urlBase, getParameters, null);
		return parseToFile(in);
	}
	
	public static String postResultAsString(String urlBase, Hashtable<String, String> getParameters, List<NameValuePair> postParameters) throws WebServiceClient.WebServiceClientException, JsonClientException{
		InputStream in = get_post(true, urlBase, getParameters, postParameters);
		return parseToString(in);
	}
	
	public static String postResultAsFile(String urlBase, Hashtable<String, String> getParameters, List<NameValuePair> postParameters) throws WebServiceClient.WebServiceClientException, JsonClientException{
		InputStream in = get_post(true, urlBase, getParameters, postParameters);
		return parseToFile(in);
	}

	/**
	 * Only the post flag decides between WebServiceClient.get and WebServiceClient.post;
	 * postParameters is ignored for GET.
	 */
	private static InputStream get_post(boolean post, String urlBase,
			Hashtable<String, String> getParameters, List<NameValuePair> postParameters) throws WebServiceClient.WebServiceClientException, JsonClientException {
		InputStream result;

		if (!post){
			result = WebServiceClient.get(urlBase, getParameters);
		}else{
			result = WebServiceClient.post(urlBase, getParameters, postParameters);
		}

		return result;
	}
	
	private static String parseToString(InputStream in) throws WebServiceClient.WebServiceClientException, JsonClientException {
		String jsonString = WebServiceClient.inputStreamToString(in);
		
		try {
			// For example, {"code":1,...} passes, {"code":3} throws JsonClientException with code
			// 3, and a reply without "code" or one that is not JSON ends up in the JSONException
			// branch.
			int code = new JSONObject(jsonString).getInt("code");
			
			if (code!=JSON_SERVICE_CODE_OK){
				throw new JsonClientException(code);
			}
				
		} catch (JSONException e) {
			throw new JsonClientException(e);
		}
		
		return jsonString;
	}
	
	private static String parseToFile(InputStream in) throws JsonClientException {
		// The response is saved first and then reread from storage, so the returned file holds
		// exactly the bytes that were validated.
		String filename = FileStorage.randomFileName(".json");
		try {
			FileStorage.put(filename,in);
		} catch (FileStorage.FileStorageException e) {
			throw new JsonClientException(e);
		}finally{
			// The network stream is closed whether or not the write succeeded; close errors are
			// ignored.
			if (in!=null){
				try{in.close();}catch(IOException e){}
			}

		}

		in = FileStorage.get(filename);
		String jsonString;
		try {
			jsonString = WebServiceClient.inputStreamToString(in);
		} catch (WebServiceClient.WebServiceClientException e) {
			// Each failure path deletes the stored file before throwing, so callers get a file
			// name only on success and then own that file.
			try{ FileStorage.delete(filename); }catch(Throwable t){}
			throw new JsonClientException(e);
		}finally{
			if (in!=null){
				try{in.close();}catch(IOException e){}
			}
		}

		try {
			int code = new JSONObject(jsonString).getInt("code");
			
			if (code!=JSON_SERVICE_CODE_OK){
				try{ FileStorage.delete(filename); }catch(Throwable t){}
				throw new JsonClientException(code);
			}
				
		} catch (JSONException e) {
			try{ FileStorage.delete(filename); }catch(Throwable t){}
			throw new JsonClientException(e);
		}

		return filename;
	}


}
