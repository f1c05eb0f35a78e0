package com.sap.mobile.lib.request;

import java.io.InputStream;
import java.io.Serializable;
import java.util.Map;

/**
 * A request for the {@link IRequestManager} queue. Requests are serialized when they are stored
 * for offline replay.
 */
@Deprecated
public interface IRequest extends Serializable {

	String getRequestTAG();

	void setRequestTAG(String requestTAG);

	String getCacheUrlKey();

	void setCacheUrlKey(String cacheUrlKey);

	String getCacheEntryId();

	void setCacheEntryId(String cacheEntryId);

	/**
	 * @param priority 3 is high priority, anything else normal
	 */
	void setPriority(int priority);

	int getPriority();

	void setListener(INetListener listener);

	INetListener getListener();

	/**
	 * Matches the BLOB_ID column of the stored row of this request in the offline tables.
	 */
	String getBlobId();

	void setBlobId(String blobId);

	boolean isCoreServiceRequest();

	void setCoreServiceRequest(boolean isCoreServiceRequest);

	void disableDeltaHandling(boolean isDisabled);

	boolean isDeltaHandlingDisabled();

	String getPassport();

	void setPassport(String passport);

	Map<String, String> getHeaders();

	void setHeaders(Map<String, String> headers);

	void setRequestUrl(String url);

	String getRequestUrl();

	String getTransId();

	void setTransId(String transId);

	/**
	 * @return 1 GET, 2 POST, 3 PUT, 4 DELETE, 5 PATCH
	 */
	int getRequestMethod();

	/**
	 * Takes the codes listed at getRequestMethod.
	 */
	void setRequestMethod(int method);

	boolean isStreamEnabled();

	void setStreamEnabled(boolean status);

	void setData(byte[] data);

	byte[] getData();

	/**
	 * InputStream is not Serializable, so a stream body cannot go along when the request is
	 * serialized for offline replay.
	 */
	InputStream getDataStream();

	void setDataStream(InputStream in);

	boolean useCookies();
}
