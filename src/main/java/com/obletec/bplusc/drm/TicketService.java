package com.obletec.bplusc.drm;

import android.content.Context;

import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.drm.http.HttpRequest;
import com.obletec.bplusc.drm.http.HttpResponse;
import com.obletec.bplusc.httpservice.session.NetStateManager;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.net.observer.ResponseObserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.SecureRandom;

/**
 * Loads, requests and stores DRM tickets.
 */
public class TicketService implements ResponseObserver
{
	private Context context;

	private String contentId;

	private byte[] ticketData;

	private int dataLength = 0;

	private int resultCode;

	/**
	 * Single shared instance; getInstance replaces its context on every call, so the latest
	 * caller's context is the one used.
	 */
	private static TicketService instance = null;

	private TicketService()
	{
		AppState.init();
	}

	/**
	 * Get Instance
	 * @param context 
	 * @return
	 */
	public static TicketService getInstance(Context context)
	{
		// Not synchronized: created lazily on first call.
		if (instance == null)
		{
			instance = new TicketService();
		}
		instance.context = context;
		return instance;
	}


	/**
	 * Send Ticket request
	 * @param requestType 
	 */
	private void sendTicketRequest(int requestType)
	{
		StringBuffer sb = new StringBuffer();
		sb.append(ErrorMessages.getServerUrl()).append("/drmc/ticket");
		// The same nonce goes into the Nonce parameter and into the digest, so both must use this
		// one value.
		int nonce = generateNonce();
		// Parameters are listed as name/value pairs, in order.
		String[] params = { "requesttype", String.valueOf(requestType),
				"Nonce", String.valueOf(nonce),
				"CID", contentId,
				"ReqDigest", new String(computeReqDigest(requestType, nonce))};
		HttpRequest request = new HttpRequest(sb.toString(), params, this);	
		request.requestType = requestType;
		TaskDispatcher.getInstance().submit(request);
	}


	/**
	 * Save ticket data into file
	 * @param ticket 
	 */
	private void saveTicket(byte[] ticket)
	{
		// dataLength keeps the size of the last saved ticket; loadTicket only logs it.
		dataLength = ticket.length;
		String path = AppState.getTicketDir() + contentId;
		File dataDir = new File(AppState.getTicketDir());
		if (!dataDir.exists())
		{
			dataDir.mkdirs();
		}
		File file = new File(path);
		try
		{
			// An existing ticket for this content id is replaced, never appended to.
			if (file.exists())
			{
				file.delete();
			}
			file.createNewFile();

			FileOutputStream fout = new FileOutputStream(file, false);
			fout.write(ticket);
			fout.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}


	/**
	 * Compute ReqDigest value
	 * 
	 * @param requestType
	 * @param nonce
	 * @return
	 */
	private byte[] computeReqDigest(int requestType, int nonce)
	{
		StringBuffer sb = new StringBuffer();
		// Digest input is a plain concatenation: request type, nonce, prefix, user id, content id,
		// suffix. For example, type 2 and nonce 17 start the text with "217". Reordering changes
		// the digest.
		sb.append(requestType).append(nonce).append(ErrorMessages.getDigestPrefix()).append(
				LoginModel.getInstance().getUserId()).append(contentId)
				.append(ErrorMessages.getDigestSuffix());
		return ClientHashProvider.getInstance().hash(sb.toString().getBytes());
	}


	/**
	 * Load ticket data which is saved in a file.
	 * 
	 * @return
	 */
	private byte[] loadTicket()
	{
		byte[] data = null;
		Logger.d("TicketService", "getDrmData Begin: " + contentId + " Data Len is: " + dataLength);

		String oldPath = "";
		int len = 0;
		String path = AppState.getTicketDir() + contentId;
		File file = new File(path);
		try
		{
			if (file.exists())
			{
				data = new byte[(int) file.length()];
				FileInputStream fin = new FileInputStream(file);
				// A single read call; len records how many bytes it actually filled.
				len = fin.read(data);
				fin.close();
			}
			else 
			{
				// fall back to the old ticket location
				oldPath = "/data/data/com.norsavio.client/meb/credict/" + contentId;
				File drmFile = new File(oldPath);

				// Neither location holds a ticket: null is returned, which getTicket treats as
				// missing.
				if (!drmFile.exists())
				{
					return data;
				}

				data = new byte[(int) drmFile.length()];
				FileInputStream fin = new FileInputStream(drmFile);
				len = fin.read(data);
				fin.close();

				// move the old file to the new location
				drmFile.renameTo(file);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		Logger.d("TicketService", "getDrmData End data len is: " + data.length + " RealLen is : " + len);

		return data;
	}

	/**
	 * Generate Nonce value
	 * 
	 * @return
	 */
	public int generateNonce()
	{
		SecureRandom r = new SecureRandom();

		// Any int, including negative values, is possible; it is sent in decimal.
		return r.nextInt();
	}


	/**
	 * Response complete notification
	 * 
	 * @param response
	 */
	@Override
	public void onResponse(HttpResponse response)
	{
		Logger.log("TicketService", "response.status" + response.status);
		switch (response.status)
		{
		// Statuses 0 and 1 carry data. Result code 0, or no result code, saves it to the file and
		// keeps it in ticketData.
		case 0:
		case 1:
			if( (response.resultCode!=null) )
			{
				// parseInt throws on a non-numeric result code.
				this.resultCode = Integer.parseInt(response.resultCode);
				if(0== this.resultCode)
				{
					//If the response include the resultCode and the resultCode is 0, save the data to the local file.
					saveTicket(response.data);
				}
				else
				{
					// non-zero result code: keep no ticket data
					Logger.log("TicketService", "resultCode != 0: " + response.resultCode);
					// ticketData stays as loaded; the response data is not kept.
					break;
				}
			}
			else
			{
				//If response does not include the resultCode, save the data to the local file.
				saveTicket(response.data);
			}

			ticketData = response.data;
			break;
		case 2:

			// Status 2: error codes 10 and 0 map to result 91, and every other code maps to 90.
			if (response.errorCode == 10
					|| response.errorCode == 0)
			{
				this.resultCode = 91;
			}
			else
			{
				this.resultCode = 90;
			}
			break;
		case 11:
			// request timed out
			Logger.log("TicketService", "HttpObserver.TIMEOUT"); 
			this.resultCode = 104;
			break;
		default:
			this.resultCode = 1;
		}
	}

	/**
	 * Get Ticket value
	 * @param contentId 
	 * @return 
	 */
	public byte[] getTicket(String contentId)
	{
		// contentId is kept on the shared instance and names the file and request for later calls.
		this.contentId = contentId;

		// A saved ticket is used first. The server is asked only when none is found and the
		// network is up.
		ticketData = loadTicket();

		if (ticketData == null || ticketData.length == 0)
		{
			Logger.log("TicketService", "Request DRM Data");
			if(NetStateManager.isNetWorkConnected()) //If network is connected.
			{		 sendTicketRequest(2);
			}
			// Result 2 marks that no ticket is held after this call.
			if((ticketData == null || ticketData.length == 0) && this.resultCode != 2)
			{
				//If no data was received, set the resultCode to 2.
				this.resultCode = 2;
			}
		}
		
		return ticketData;
	}

	/**
	 * Get resultCode
	 */
	public int getResultCode()
	{
		return this.resultCode;
	}

	/**
	 * Delete the saved ticket files.
	 * @param contentId
	 */
	public void deleteTicket(String contentId)
	{
		String path = AppState.getTicketDir() + contentId;
		File file = new File(path);
		// A companion file with the ".rk" suffix is removed along with the ticket.
		File rkFile = new File(path + ".rk");
		try
		{
			if (file.exists())
			{
				file.delete();
			}
			if (rkFile.exists())
			{
				rkFile.delete();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
