/*
 * Downloads head images over HTTP into the external storage folder FileOperate.SD_FOUR_PATH and,
 * for three of the four kinds, records where each was saved. Each public Down* method reads the
 * host from the "myinfo" preference "super" and starts one worker thread. The workers handle a
 * single head, the user's own head (whose path goes to the "image" preference), a friend list
 * (path stored through FriendListDao) or a group member list (path stored through GroupMemberDao).
 * Every worker builds the name "/headh/h"+id and fetches that path plus ".jpg" from the host. It
 * writes the file under the folder only after isInsideFolder accepts the name.
 */
package com.torratia.fleethxt.img;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.torratia.fleethxt.model.SortModel;
import com.torratia.fleethxt.speech.FileOperate;
import com.torratia.fleethxt.sql.FriendListDao;
import com.torratia.fleethxt.sql.GroupMemberDao;
import com.torratia.fleethxt.util.SuperApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A single shared instance. Each Down* call stores its arguments in instance fields and starts a
 * thread. Apart from the head that the DownFHead thread copies when it is created, the threads read
 * them later, so a second call made before that thread runs overwrites what the first one passed.
 */
public class ImageDownLoad {
	
	private static ImageDownLoad instance = null;

	/**
	 * Lazily creates the one instance; synchronized so two first callers on different threads do
	 * not build two.
	 */
	public static synchronized ImageDownLoad GetInstance() {
		if (instance == null)
		{
			instance = new ImageDownLoad();
		}
		return instance;
	}
	Context context;
	SharedPreferences sp;
	public  List<SortModel> sfList;
	public  ArrayList<HashMap<String, Object>> gmList;
	 /**
	  * Stores the caller's list itself, so the thread iterates whatever that list holds when it
	  * runs.
	  */
	 public  void DownFriendHead(Context context,List<SortModel> sLists) 
	 {
		this.context=context;
		this.sfList=sLists;
		sp=context.getSharedPreferences("myinfo", Context.MODE_PRIVATE);
		 ip=sp.getString("super","");
		DwfriHeadList downloader =  new DwfriHeadList();  
		 downloader.start();  
	 }
	 public  void DownMyHead(Context context,String myhead2) 
	 {
		this.context=context;
		// The worker later cuts this prefixed path at index 6, leaving the file name "/h"+myhead2.
		this.myhead="/headh/h"+myhead2;
		sp=context.getSharedPreferences("myinfo", Context.MODE_PRIVATE);
		 ip=sp.getString("super","");
		DwMyHead downloader =  new DwMyHead();  
		 downloader.start();  
	 }
	 public  void DownFHead(Context context,String FHead) 
	 {
		this.context=context;
		this.fonehead="/headh/h"+FHead;
		sp=context.getSharedPreferences("myinfo", Context.MODE_PRIVATE);
		 ip=sp.getString("super","");
		DwFHead downloader =  new DwFHead();  
		 downloader.start();  
	 }
	 public  void DownGmHead(Context context,ArrayList<HashMap<String, Object>> gmlist2) 
	 {
		this.context=context;
		this.gmList=gmlist2;
		sp=context.getSharedPreferences("myinfo", Context.MODE_PRIVATE);
		 ip=sp.getString("super","");
		DwGmHeadList downloader =  new DwGmHeadList();  
		 downloader.start();  
	 }
	  private boolean cancelUpdate = false; 
	  public String fhead="";
	  public String fonehead="";
	  public String myhead="";
	  String ip="";
	  String mSavePath="";
	  /**
	   * Accepts a name only when base plus name, after canonical resolution, stays inside the
	   * canonical base folder. The parent of base/"h" gives that folder, and the trailing
	   * separator keeps a sibling such as base2 from matching base. Example: "/h12345" resolves to
	   * base/h12345 and passes, while "/h/../../x" resolves above base and is rejected.
	   */
	  private static boolean isInsideFolder(String base, String name) throws IOException {
		  String dir = new File(base, "h").getCanonicalFile().getParent();
		  if (dir == null) return false;
		  if (!dir.endsWith(File.separator)) dir += File.separator;
		  return new File(base, name).getCanonicalPath().startsWith(dir);
	  }
	  private class DwFHead extends Thread{  
		     private final String fonehead = ImageDownLoad.this.fonehead;
		     public  void run() {
		    	 String serverName=null;  
		    	 InputStream is = null;
		    	 FileOutputStream fos = null;
		    	 HttpURLConnection conn = null;
		    try{ 
			    if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			    {
			    mSavePath = FileOperate.SD_FOUR_PATH; 
			    // A length over 12 means the id after "/headh/h" has at least 5 characters.
			    // Example: id "12345" gives "/headh/h12345" (13 characters), fetched as
			    // /headh/h12345.jpg and saved as h12345 under the folder, without an extension.
			    if(fonehead.length()>12)
			    {
			    	serverName=fonehead.substring(6); 
			    	if(!isInsideFolder(mSavePath, serverName))
			    		return;
			    	 URL url = new URL("http://"+ip+fonehead+".jpg");  

			     conn = (HttpURLConnection) url  
			         .openConnection();  

			     conn.connect();  
			     is = conn.getInputStream();     
			   
			     File file = new File(mSavePath);  
			     if (!file.exists()) {   
			      file.mkdir();  
			     }  
			     File hFile = new File(mSavePath, serverName);   
			     fos = new FileOutputStream(hFile);  
			     // Copies in 1024-byte chunks until read returns -1 at the end of the stream or
			     // cancelUpdate becomes true.
			     byte[] buf = new byte[1024]; 
			     int numread=0;
			     do 
			     {  
			      numread = is.read(buf);  
			      if(numread<=0)   
			       break;   
			      fos.write(buf, 0, numread);    
			     } while (!cancelUpdate);
			     fos.close();  
			     is.close(); 
			     System.out.println("download close()==============");
			    }
			    }
			   }catch(Exception e){  
				   e.printStackTrace();
			   }finally{
				   // Closes both streams and drops the connection even when the download throws;
				   // after a success these repeat the earlier closes.
				   try{ if(fos!=null) fos.close(); }catch(IOException e){ e.printStackTrace(); }
				   try{ if(is!=null) is.close(); }catch(IOException e){ e.printStackTrace(); }
				   if(conn!=null) conn.disconnect();
			   }  
		  }  
	 };  
	  
	 private class DwMyHead extends Thread{  
		     public  void run() {
		    	 String serverName=null;  
		    try{		        	
			    if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			    {
			    System.out.println("start download myhead==========");
			    mSavePath = FileOperate.SD_FOUR_PATH; 
			    // Same naming and length rule as DwFHead, applied to the myhead field as it stands
			    // when the thread runs.
			    if(myhead.length()>12)
			    {
			    	serverName=myhead.substring(6); 
			    	if(!isInsideFolder(mSavePath, serverName))
			    		return;
			    	 URL url = new URL("http://"+ip+myhead+".jpg");  

			     HttpURLConnection conn = (HttpURLConnection) url  
			         .openConnection();  

			     conn.connect();  
			     InputStream is = conn.getInputStream();          
			     File file = new File(mSavePath);  
			     if (!file.exists()) {   
			      file.mkdir();  
			     }  
			     File hFile = new File(mSavePath, serverName);   
			     FileOutputStream fos = new FileOutputStream(hFile);  
			     byte[] buf = new byte[1024]; 
			     int numread=0;
			     do 
			     {  
			      numread = is.read(buf);  
			      if(numread<=0)   
			       break;   
			      fos.write(buf, 0, numread);    
			     } while (!cancelUpdate);
			     // Written before the streams close; the stored path is the folder string followed
			     // directly by "/h"+id.
			     sp.edit().putString("image", mSavePath+serverName).commit();
			     fos.close();  
			     is.close(); 
			     System.out.println("download myhead success======"+mSavePath+serverName);
			    }
			    }
			   }catch(Exception e){  
				   e.printStackTrace();
			   }  
		  }  
	 };  
	  private class DwfriHeadList extends Thread{  
		     public  void run() {
			    	 String serverName=null;  
			    	 String mcn=null;
		    try{		
			   
			    if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			    {
			    mSavePath = FileOperate.SD_FOUR_PATH; 
			     // Each friend has its own catch, so one failed download does not end the loop for
			     // the remaining friends.
			     for(int i=0; i < sfList.size(); i++)	          
			       {  
			       try{
			    	// The model's image id gives the file name, and its uid is the key used when
			    	// the local path is saved.
			    	serverName="/headh/h"+sfList.get(i).getImage(); 
			    	mcn=sfList.get(i).getUid(); 
			    	System.out.println("serverName========="+serverName);
			    	if(serverName.length()>12)
			    	{
			    	serverName=serverName.substring(6);  
			    	if(!isInsideFolder(mSavePath, serverName))
			    		continue;
			    	 URL url = new URL("http://"+ip+"/headh/h"+sfList.get(i).getImage()+".jpg");  

				     HttpURLConnection conn = (HttpURLConnection) url  
				         .openConnection();  

				     conn.connect();  
				     InputStream is = conn.getInputStream();          
				     File file = new File(mSavePath);  
				     if (!file.exists()) {   
				      file.mkdir();  
				     }  
				     File hFile = new File(mSavePath,serverName);   
				     FileOutputStream fos = new FileOutputStream(hFile);  
				     byte[] buf = new byte[1024]; 
				     int numread=0;
				     do 
				     {  
				      numread = is.read(buf);  
				      if(numread<=0)   
				       break;   
				      fos.write(buf, 0, numread);    
				     } while (!cancelUpdate);
				     fos.close();  
				     is.close(); 
				     System.out.println("======"+mSavePath+serverName);
				     // Reached only after the whole file has been written, so a download that
				     // throws leaves the stored path unchanged.
				     FriendListDao.UpdateFHead(context,mcn, mSavePath+serverName);
			        }
			       }catch(Exception e){
			    	e.printStackTrace();
			       }
			     }
			    }
			  }catch(Exception e){  
				  e.printStackTrace();
			  }  
		  }  
	 };  
	
	 private class DwGmHeadList extends Thread{  
		     public  void run() {
			    	 String serverName=null;  
			    	 String mcn=null;
		    try{		
			   
			    if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			    {
			    System.out.println("start gmlist=========");
			    mSavePath = FileOperate.SD_FOUR_PATH; 
			     for(int i=0; i < gmList.size(); i++)	          
			       {  
			       try{
			    	// The member's "mid" goes through SuperApp.GetMcnRules, and the result serves
			    	// both as the image id and as the key for GroupMemberDao.
			    	mcn=gmList.get(i).get("mid").toString(); 
			    	mcn=SuperApp.GetMcnRules(mcn);
			    	serverName="/headh/h"+mcn;
			    	System.out.println("serverName========="+serverName);
			    	if(serverName.length()>12)
			    	{
			    	serverName=serverName.substring(6);  
			    	if(!isInsideFolder(mSavePath, serverName))
			    		continue;
			    	 URL url = new URL("http://"+ip+"/headh/h"+mcn+".jpg");  

				     HttpURLConnection conn = (HttpURLConnection) url  
				         .openConnection();  

				     conn.connect();  
				     InputStream is = conn.getInputStream();          
				     File file = new File(mSavePath);  
				     if (!file.exists()) {   
				      file.mkdir();  
				     }  
				     File hFile = new File(mSavePath,serverName);   
				     FileOutputStream fos = new FileOutputStream(hFile);  
				     byte[] buf = new byte[1024]; 
				     int numread=0;
				     do 
				     {  
				      numread = is.read(buf);  
				      if(numread<=0)   
				       break;   
				      fos.write(buf, 0, numread);    
				     } while (!cancelUpdate);
				     fos.close();  
				     is.close(); 
				     System.out.println("======"+mSavePath+serverName);
				     GroupMemberDao.UpdateGmHead(context,mcn, mSavePath+serverName);
			        }
			       }catch(Exception e){
			    	e.printStackTrace();
			       }
			     }
			     System.out.println("start gmlist====success=====");
			    }
			  }catch(Exception e){  
				  e.printStackTrace();
			  }  
		  }  
	 };  
}
