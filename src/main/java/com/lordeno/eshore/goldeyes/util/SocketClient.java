/*
 * Keeps one static TCP socket to AppConstant.ip and AppConstant.port and runs two background loops
 * over it. One loop writes the logged-in user id to the server every sleepTime milliseconds; the
 * other reads lines back and opens a meeting screen when a line is all digits. init connects on
 * its own thread and clears the shared guard flags, so both loops can be started again after a
 * reconnect. The loops share socketException: a failure in either calls socketClose, which sets
 * the flag and closes the socket, so both loops stop. sendOrder and getServerInfo use socket
 * directly and expect init to have connected already.
 */
package com.lordeno.eshore.goldeyes.util;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lordeno.eshore.goldeyes.activity.core.MainActivity;
import com.lordeno.eshore.goldeyes.constant.AppConstant;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.regex.Pattern;

public class SocketClient {
    /**
     * Shared by the connect thread and both loops; replaced on each init and set to null by
     * socketClose.
     */
    private static Socket socket=null;
    // 控制socket连接是否异常
    private static volatile boolean socketException = false;

    /**
     * Returns at once because the connect runs on a new thread, so right after this call socket
     * may still be null or the old one.
     */
    public static void init(){
        new Thread(){
            public void run(){
                try {

                    // An earlier socket is closed first so that its blocked read and write calls
                    // fail and the old loops end.
                    if(socket != null ){
                        socket.close();
                        socket = null;
                    }

                    socket = new Socket(AppConstant.ip, AppConstant.port);

                    // The guard flags are cleared only after a successful connect, which lets
                    // sendOrder and getServerInfo each start one new thread.
                    mainThread = true;
                    createSingleThread_send = false;
                    createSingleThread_get = false;
                    socketException = false;

                } catch (Exception e) {
                    e.printStackTrace();
                    socketClose();
                    Log.e("test","socket 链接异常");
                }
            }
        }.start();

    }

    //关闭socket
    public static void socketClose(){
        Log.e("test", "socket 关闭");
        if(socket !=null){
            try {
                // Set before closing so the loops see it on their next check; when socket is
                // already null the flag is left as it is.
                socketException = true;
                socket.close();
                socket = null;
            } catch (IOException e1) {
                e1.printStackTrace();
                Log.e("test", "socket 关闭异常");
            }
        }
    }

    // 创建一个变量来控制socket是否可以发送指令
    private static boolean createSingleThread_send = false;
    // 创建一个变量来控制socket是否可以接收信息
    private static boolean createSingleThread_get = false;

    // 控制socket是否以主线程退出后消亡
    public static volatile boolean mainThread = true;
    //客户端向服务端发送指令,一直到客户端退出时间隔发送
    public static void sendOrder( final BaseSharedPreferences preference, final int sleepTime){
        // Once this flag is set, further calls do nothing until init clears it again.
        if(!createSingleThread_send){
            createSingleThread_send = true;
            new Thread(){
                public void run(){
                    Log.e("test", "客户端发送指令...");
                    try {
                        while(mainThread && !socketException){
                            // The id is read again on every pass, so a user who logs in after the
                            // loop started is picked up; while it is null or empty the loop only
                            // sleeps.
                            String order = preference.getUserId();
                            Log.e("test", "-------------间隔时间---------"+order);
                            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
                            if(order != null && !order.equals("")){
                                // writeUTF sends a two-byte length and then the text in modified
                                // UTF-8; for user id 42 the text is "\n101:42\n".
                                out.writeUTF("\n101:" + order + "\n");
                            }
                            Thread.sleep(sleepTime);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("test", "socket 发送指令失败");
                        //发送指令失败关闭socket
                        socketClose();
                    }
                }
            }.start();
        }
    }


    /**
     * 客户端接收指令的线程
     * @param mContext
     */
    public static void getServerInfo(final Context mContext){
        // Once this flag is set, further calls do nothing until init clears it again.
        if(!createSingleThread_get){
            createSingleThread_get = true;
            new Thread(){
                public void run(){
                    Log.e("test", "客户端接收服务端的信息...");
                    try {
                        while(mainThread && !socketException){
                            DataInputStream input = new DataInputStream(socket.getInputStream());
                            String ret = input.readLine();
                            Log.e("test", "服务器端返回过来的是: " + ret);
                            if(ret==null){
                                // The server closed the connection.
                                socketClose();
                                break;
                            }
                            // Only all-digit lines are used, so "1234" is passed on as the meeting
                            // id while "ok" is ignored; an empty line also matches, since the
                            // pattern allows zero digits.
                            if(ret!=null && isNumeric(ret)){
                                // MainActivity.isONMeeting chooses which of the two activity
                                // classes is opened; both get the same extras.
                                if(MainActivity.isONMeeting){
                                    Intent intent = new Intent(mContext,MainActivity.class);
                                    intent.putExtra("single_video", "single_video_flag");
                                    intent.putExtra("meeting_id", ret);
                                    // Required because mContext need not be an Activity, and
                                    // starting an activity from any other context needs a new
                                    // task.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    mContext.startActivity(intent);
                                }else{
                                    Intent intent = new Intent(mContext,com.lordeno.eshore.goldeyes.MainActivity.class);
                                    intent.putExtra("single_video", "single_video_flag");
                                    intent.putExtra("meeting_id", ret);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    mContext.startActivity(intent);
                                }

                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("test", "socket 接收服务端异常");
                        socketClose();
                    }
                }
            }.start();
        }

    }

    /**
     * Compiles the pattern on each call; matches() must cover the whole string, so "12a" fails.
     */
    public static boolean isNumeric(String str){
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(str).matches();
    }

}
