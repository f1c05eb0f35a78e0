package com.sap.mobile.lib.request;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Map;

/**
 * <br>
 * BatchRequest will used to group the requests to create a batch request.<br>
 *
 * GET requests are added with addRetrieveRequestToBatch(); non-GET requests
 * are grouped into changesets with addRequestToChangeset() and
 * closeExistingChangeSet(). All parts are written into a single multipart
 * POST body.
 */
@Deprecated
public class BatchRequest extends BaseRequest {

	protected String batchRequestURL = null;
	/**
	 * Each changeset gets this text plus a running number, e.g. "c0h1a0n1g0e1" for the first, so
	 * nested boundaries stay distinct.
	 */
	private static String CHANGESET_BOUNDARY_TEXT = "c0h1a0n1g0e";
	protected static String BATCH_BOUNDARY_TEXT = "b0a1c0t1h";

	protected ArrayList<Object> batchRequestList;

	private ArrayList<IRequest> currentChangeSet;

	/**
	 * Initialize the Batch Request Class
	 *
	 * @param batchRequestURL
	 *            Service URL
	 */
	public BatchRequest(String batchRequestURL) {
		this.batchRequestURL = batchRequestURL;
		this.batchRequestList = new ArrayList<Object>();
		this.setRequestUrl(this.batchRequestURL);
		// 2 = POST
		this.setRequestMethod(2);
	}

	/**
	 * Method used by Mobile Application for adding the Retrieve(GET) Requests
	 * to the Batch Request
	 *
	 * @param req
	 *            Request object
	 * @throws ConnectivityException
	 *             Throws ConnectivityException if the request sent is not a
	 *             GET request
	 */
	public void addRetrieveRequestToBatch(IRequest req) throws ConnectivityException {

		if (batchRequestList == null) {
			batchRequestList = new ArrayList<Object>();
		}
		// Adding a GET closes any open changeset first, which keeps the batch order the same as
		// the order of the calls.
		if (currentChangeSet != null) {
			closeExistingChangeSet();
		}

		// The changeset is closed before this check, so a rejected request still ends the open
		// changeset.
		if (!(req.getRequestMethod() == 1)) {
			throw new ConnectivityException("Invalid opertaion: Cannot add a request other than GET request");
		}
		batchRequestList.add(req);

	}

	/**
	 * Method used by Mobile Application for adding the non-GET Requests
	 * to the current change set
	 *
	 * @param req
	 *            Req object
	 * @throws ConnectivityException
	 *             Throws ConnectivityException if the request sent is a GET
	 *             request or a batch request
	 */
	public void addRequestToChangeset(IRequest req) throws ConnectivityException {

		// The changeset is created before validation, so a rejected request can leave an empty
		// changeset open, and it is written out at build time.
		if (currentChangeSet == null) {
			currentChangeSet = new ArrayList<IRequest>();
		}

		if (req.getRequestMethod() == 1) {
			throw new ConnectivityException("Invalid opertaion: Cannot add a GET request to the change set");

		} else if (req instanceof BatchRequest) {
			throw new ConnectivityException("Invalid opertaion: Cannot add a Batch request to the change set");

		}

		currentChangeSet.add(req);
	}

	/**
	 * Method used by Mobile Application for closing the Changeset. The
	 * open change set is added to the batch request.
	 *
	 * @throws ConnectivityException
	 *             Throws ConnectivityException if no changeset is open
	 */
	public void closeExistingChangeSet() throws ConnectivityException {

		// A second close without new changeset requests throws, because closing resets the
		// changeset to null.
		if (currentChangeSet == null) {
			throw new ConnectivityException("Cannot close change set! Change Set not initialized or closed already");
		} else {
			batchRequestList.add(currentChangeSet);
			currentChangeSet = null;
		}
	}

	/*
	 * formats the Batch Request Body to a String containing individual
	 * Operation Details
	 *
	 * @throws ConnectivityException Throws ConnectivityException if errors
	 * found in the requests
	 */
	protected void buildPostBody() throws ConnectivityException {

		StringBuffer batchReq = new StringBuffer();
		// Any changeset still open is closed here so that its requests are included in the body.
		if (currentChangeSet != null) {
			closeExistingChangeSet();
		}
		if (batchRequestList == null) {
			throw new ConnectivityException("Cannot build the Batch request! Batch request not initialized or no requests added");
		}
		
		// Changeset numbering starts at 1 and rises only for changesets, not for single GET parts.
		int changeSetCount = 1;

		for (int i = 0; i < batchRequestList.size(); i++) {
			Object obj = batchRequestList.get(i);

			// The list holds either single requests or lists of requests; any other type would be
			// skipped silently.
			if (obj instanceof IRequest) {
				batchReq.append("--" + BATCH_BOUNDARY_TEXT
						+ "\nContent-Type: application/http\nContent-Transfer-Encoding: binary\n");
				batchReq.append(getRequestData((IRequest) obj));
			} else if (obj instanceof ArrayList) {
				batchReq.append("\n--" + BATCH_BOUNDARY_TEXT + "\nContent-Type: multipart/mixed; boundary="
						+ CHANGESET_BOUNDARY_TEXT + changeSetCount + "\n\n");

				for (int j = 0; j < ((ArrayList<?>) obj).size(); j++) {
					IRequest req = (IRequest) ((ArrayList<?>) obj).get(j);

					batchReq.append("--" + CHANGESET_BOUNDARY_TEXT + changeSetCount
							+ "\nContent-Type: application/http\nContent-Transfer-Encoding: binary\n");
					batchReq.append(getRequestData(req));
				}
				batchReq.append("\r\n\r\n--" + CHANGESET_BOUNDARY_TEXT + changeSetCount + "--\n");
				changeSetCount++;
			}
		}
		batchReq.append("--" + BATCH_BOUNDARY_TEXT + "--");

		// The body replaces this request's data, so it must be rebuilt after more parts are added.
		setData(batchReq.toString().getBytes(Charset.forName("UTF-8")));

	}

	/*
	 * Internal method to fetch and append the Request Data
	 */
	private String getRequestData(IRequest req) {
		String method;

		// Method codes 1 to 5 map to GET, POST, PUT, DELETE and PATCH; any other code is written
		// as "null".
		if (req.getRequestMethod() == 1) {
			method = "GET";
		} else if (req.getRequestMethod() == 2) {
			method = "POST";
		} else if (req.getRequestMethod() == 3) {
			method = "PUT";
		} else if (req.getRequestMethod() == 4) {
			method = "DELETE";
		} else if (req.getRequestMethod() == 5) {
			method = "PATCH";
		} else
			method = null;

		StringBuffer reqBuffer = new StringBuffer();

		reqBuffer.append("\n");
		reqBuffer.append(method + " " + req.getRequestUrl() + " HTTP/1.1\r\n");

		// Calling getHeaders on the inner request also adds its ETag and CSRF headers to that
		// request's own map.
		Map<String, String> headerList = req.getHeaders();

		for (String key : headerList.keySet()) {
			reqBuffer.append(key + ": " + headerList.get(key));
			reqBuffer.append("\r\n");
		}

		// Only PUT, POST and PATCH carry a body, and their data must be non-null here.
		if (method != null
				&& (method.equalsIgnoreCase("PUT") || method.equalsIgnoreCase("POST") || method.equalsIgnoreCase("PATCH"))) {
			reqBuffer.append("\r\n" + new String(req.getData(), Charset.forName("UTF-8")));
			reqBuffer.append("\r\n\r\n");
		} else
			reqBuffer.append("\r\n\r\n");

		return reqBuffer.toString();
	}

}
