/*
 * Runs one TCP client connection on its own thread. run connects to the public ip and port fields,
 * then reads in a loop and posts each received chunk to inHandler, while connection events go to
 * outHandler. Send writes on a new short-lived thread per call and reports success or failure to
 * outHandler, and close shuts the streams and socket and reports the disconnect. The isRun flag is
 * shared by the read loop, close and the connect code, and the loop ends once it is cleared. Set
 * ip and port before start(), since connectSocket reads them first.
 */
package com.example.de.myapplication;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class ServiceWifiThread extends Thread{


        /**
         * RecCurrentData and NetConnectError are both 0; they stay apart only because received
         * data goes to inHandler while NetConnectError goes to outHandler.
         */
        public final static int RecCurrentData=0,SendSuccess=1,NetConnectError=0,
                NetConnectIOError=3,NetConnectExError=4,ConnectSuccess=5,NetDisConnect=6;
        public String ip="192.168.1.1";
        public int port=8887;
        public String TAG="socket thread";
        /**
         * Milliseconds a read may block; after that, read() throws SocketTimeoutException, which
         * the loop treats as "no data yet" and reads again.
         */
        public int timeout=1000;						//读取超时时间
        public Socket client=null;
        InputStream input;
        OutputStream output;
        /**
         * volatile so that a close() from another thread is seen by the read loop.
         */
        public volatile boolean isRun=true;
        byte[]sendbuf;
        Handler inHandler,outHandler;
      SharedPreferences sp;
      Context ctx;
    private String TAG1="===Send===";
    public ServiceWifiThread(Handler handlerin,Handler handlerout,Context context){
           this.inHandler=handlerin;
           this.outHandler=handlerout;
           this.ctx=context;
           Log.i(TAG, "创建线程socket");
     }

    public void connectSocket(){

    	try{

            initdate();
            Log.i(TAG, "连接中……");
        	client=new Socket(ip,port);
        	client.setSoTimeout(timeout);
        	Log.i(TAG, "连接成功");

        	input=client.getInputStream();
        	output=client.getOutputStream();
            Log.i(TAG,"输入输出流获取成功");

            Message msg=outHandler.obtainMessage();
            msg.obj="连接成功";
            msg.what=ConnectSuccess;
            outHandler.sendMessage(msg);
        	
        }catch (UnknownHostException e){
            Log.i(TAG, "连接错误UnknownHostException 重新获取");
        	e.printStackTrace();

        }catch (IOException e){
            isRun=false;
            Log.i(TAG, "连接服务器io错误");
            Message msg=outHandler.obtainMessage();
            msg.obj="连接服务器io错误";
            msg.what=NetConnectIOError;
            outHandler.sendMessage(msg);
            Log.i(TAG, "连接服务器io错误");
            e.printStackTrace();

        }catch(Exception e) {
            isRun=false;
            Log.i(TAG, "连接服务器错误Exception" + e.getMessage());
            Message msg=outHandler.obtainMessage();
            msg.obj="连接服务器错误";
            msg.what=NetConnectExError;
            outHandler.sendMessage(msg);
            Log.i(TAG, "连接服务器错误");
            e.printStackTrace();

        }
    }

    public void initdate(){

        Log.i(TAG, "获取到ip端口:"+ip+";"+port);
    }


    public void run(){
        Log.i(TAG, "线程socket开始运行");
        connectSocket();

        Log.i(TAG, "1.run开始");
        String line="";
            //只要isRun为true，我们就一直去读取数据
        byte[]  inputdata= new byte[1024*1024];

        // Set after connecting; a close() before this point is undone here, but the first read of
        // the closed socket then fails and the catch ends the loop.
        isRun = true;
        while(isRun){
        	try{
              if(client!=null)
                {
                    Log.i(TAG, "2.检测数据");
                    int len=input.read(inputdata);//这是一个阻塞方法，如果没读到数据，就会等在这里
                    // read() returns -1 once the device closes the connection: close this end and report it.
                    if(len<0){
                        close();
                        break;
                    }
                    // The read buffer is reused by the next read, so each chunk gets its own array
                    // of exactly len bytes before posting; a 12-byte read posts a 12-byte array.
                    byte[] Currentinputdata=new byte[len];
                    System.arraycopy(inputdata, 0, Currentinputdata,0, len);
                    Log.i(TAG, "3.getdata"+line+" len="+line.length());
                    Log.i(TAG, "4.start set Message");

                    Message msg=inHandler.obtainMessage();
                    msg.what=RecCurrentData;
                    msg.obj=Currentinputdata;
                    inHandler.sendMessage(msg);

                    Log.i(TAG1, "5.send to handler");

      	        }else{
                    // Reached when the connection was never made; the loop ends after one report.
                    Log.i(TAG, "没有可用连接");

                    Message msg=outHandler.obtainMessage();
                    msg.obj="连接服务器io错误";
                    msg.what=NetConnectIOError;
                    outHandler.sendMessage(msg);
        	        break;
      	        }
             }catch (Exception e) {
                Log.i(TAG, "数据接收错误"+e.getMessage());
                e.printStackTrace();
                // Only the read timeout reads again; any other failure means the connection is gone.
                if(isRun&&!(e instanceof SocketTimeoutException)){
                    close();
                }
             }
        }
    }

      /** 发送之前前要确定已经连接上服务器 */
      public void Send(final byte[]msendbuf){

    	  sendbuf=msendbuf;
    	  // Each call gets its own thread, so the caller never blocks on the socket, but two quick
    	  // calls may reach the stream in either order.
    	  new Thread(){
    	  public void run(){
              try{
            	// A client that is non-null but already closed makes write throw, and the catch
            	// reports that as NetConnectError, like the missing-client case.
            	if(client!=null){

                  Log.i(TAG1, "发送"+msendbuf+"至"+client.getInetAddress().getHostAddress()+":"+String.valueOf(client.getPort()));

                  output.write(msendbuf);
            	  output.flush();
                  Log.i(TAG1, "发送成功");

                  Message msg=outHandler.obtainMessage();
                  msg.obj=msendbuf;
                  msg.what=SendSuccess;
                  outHandler.sendMessage(msg);
            	}else{

                  Log.i(TAG, "client 不存在");

                  Message msg=outHandler.obtainMessage();
                  msg.obj=msendbuf;
                  msg.what=NetConnectError;
                  outHandler.sendMessage(msg);

          		  Log.i(TAG, "连接不存在请重新连接");
              }
            }
              catch (Exception e) {
                Log.i(TAG1, "send error");
                e.printStackTrace();
                Message msg=outHandler.obtainMessage();
                msg.obj=msendbuf;
                msg.what=NetConnectError;
                outHandler.sendMessage(msg);
            }
            finally{
            	Log.i(TAG1, "发送完毕");
            }
          }
    	  }.start();
    }

    /** 断开连接 */
    public void close(){

      try {
		// isRun is cleared before the socket is shut, so the read loop, whose blocked read now
		// fails, sees false in its catch and exits without calling close again.
		if(client!=null){
          isRun=false;
          Log.i(TAG,  "close in");
          // If any close throws, the remaining closes and the NetDisConnect message are skipped.
          input.close();
          Log.i(TAG,  "close out");
          output.close();
          Log.i(TAG, "close client");
          client.close();

          Message msg=outHandler.obtainMessage();
          msg.obj="断开连接";
          msg.what=NetDisConnect;
          outHandler.sendMessage(msg);

        }
      } catch (Exception e) {
          Log.i(TAG, "close err");
          e.printStackTrace();
      }
    }

}
