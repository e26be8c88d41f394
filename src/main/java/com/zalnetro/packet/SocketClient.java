/*
 * Keeps one TCP connection to the game server on its own thread, started by the constructor. The
 * thread connects, then reads bytes into recvBuffer and cuts them into frames. A frame is a 4-byte
 * int giving the length of the rest, followed by that many bytes. Each complete frame becomes a
 * Packet through CommandFactory and is passed to every listener. send builds frames in the same
 * layout. The connected flag drives the read loop: disconnect clears it and closes the socket,
 * stop only clears it.
 */
package com.zalnetro.packet;

import com.zalnetro.Logger;
import com.zalnetro.protocol.PacketBuffer;
import com.zalnetro.util.ByteUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Date;

public class SocketClient implements Runnable
{
	String host;
	int port;
	/**
	 * Volatile because the reader thread polls it while disconnect and stop set it from other
	 * threads.
	 */
	volatile boolean connected = false;
	Socket socket = null;
	boolean socketReady = false;
	DataInputStream inputStream = null;
	DataOutputStream outputStream = null;
	Thread thread = null;
	/**
	 * Incoming bytes always start at index 0; recvLength counts how many of them are valid.
	 */
	PacketBuffer recvBuffer = new PacketBuffer();
	int recvLength = 0;
	long lastActiveTime = 0;

	public ConditionList listener = new ConditionList();
	/**
	 * The reader thread starts before the constructor returns, so the first listener receives
	 * notifyConnected or notifyDisconnected on that thread.
	 */
	public SocketClient(String host, int port, Condition con)
	{
		super();
		this.host = host;
		this.port = port;
		listener.add(con);
		thread = new Thread(this);
		thread.start();
	}
	public boolean isReady()
	{
		return socketReady;
	}
	public boolean connect()
	{
		try
		{
			lastActiveTime = new Date().getTime();
			Logger.debug(null, "创建Socket");
			this.socket = new Socket();
			socket.connect(new InetSocketAddress(host, port), 30*1000);
			Logger.debug(null, "连接Socket成功");
			inputStream = new DataInputStream(socket.getInputStream());
			outputStream = new DataOutputStream(socket.getOutputStream());
			connected = true;
			listener.notifyConnected();
			// Set only after notifyConnected returns, so isReady is still false inside the connect
			// callback.
			socketReady = true;
			return true;
		}
		catch(IOException e)
		{
			Logger.error(e);
			return false;
		}
	}

	public void disconnect()
	{
		try
		{
			this.connected = false;
			// Closing the socket ends the reader's blocked read at once.
			if(socket != null)
				socket.close();
		}
		catch(Exception e)
		{
			Logger.error(e);
		}
	}

	/**
	 * The length slot is written after the whole packet is built. A 20-byte packet gets the prefix
	 * 16, since the prefix counts only the bytes after itself. Before connect, outputStream is
	 * null; the exception is caught and false is returned.
	 */
	public boolean send(Packet packet)
	{
		try
		{
			PacketBuffer buffer = new PacketBuffer();
			packet.header.write(buffer);
			packet.write(buffer);
			int length = buffer.getPosition();
			buffer.setPosition(0);
			buffer.writeInt(length-4);
			outputStream.write(buffer.getBuffer(), 0, length);
			lastActiveTime = new Date().getTime();
			return true;
		}catch(Exception e){
			Logger.error(e);
			return false;
		}
	}
	public void setActiveTime(long time){
	}
	/**
	 * Stops at the first failed send and returns false; the packets before it have already gone
	 * out.
	 */
	public boolean sendAll(ArrayList<Packet> list)
	{
		try
		{
			for(Packet packet:list){
				if(!send(packet))
					return false;
			}
			return true;
		}catch(Exception e){
			Logger.error(e);
			return false;
		}
	}

	@Override
	public void run()
	{
		if(!this.connect())
		{
			this.connected = false;
			Logger.debug(null, "网络创建异常！");
				listener.notifyDisconnected();
		}
		else
		{
			try
			{
				int offset = 0;
				byte[] buffer = recvBuffer.getBuffer();
				while(connected)
				{
					if(socket.getReceiveBufferSize()>=0){
						// Reads only into the free space after the valid bytes.
						offset = inputStream.read(buffer, recvLength, PacketBuffer.BUFFER_SIZE-recvLength);
						if(offset < 0){
							throw new EOFException("server closed the connection");
						}
						if(offset > 0){
							recvLength += offset;
							if(recvLength >= 2)
							{
								// For example, a prefix of 16 gives a 20-byte frame.
								int frameLength = ByteUtils.readInt(buffer, 0) + 4;
								Logger.debug(null, "size = " + frameLength);
								// handle every complete frame currently held in the buffer
								while(frameLength >= 4 && frameLength<PacketBuffer.BUFFER_SIZE && recvLength >= frameLength)
								{
									recvBuffer.setPosition(0);
									Packet packet = CommandFactory.createCommand(recvBuffer);
									if(packet != null){
										try
										{
											listener.acceptAll(packet);
										}
										catch(Exception e)
										{
											Logger.error(e);
										}
									}
									recvLength -= frameLength;
									// Shifts the leftover bytes to index 0, so the next frame
									// starts where CommandFactory and the length read expect it.
									for(int i=0;i<recvLength;i++){
										buffer[i] = buffer[i+frameLength];
									}
									if(recvLength >= 2){
										frameLength = ByteUtils.readInt(buffer, 0) + 4;
									}
								}
								// A length the 5 KB buffer cannot hold (or a negative one) can never be consumed.
								if(recvLength >= 4 && (frameLength < 4 || frameLength >= PacketBuffer.BUFFER_SIZE)){
									throw new IOException("bad frame length " + frameLength);
								}
							}
						}
					}
				}
				// This path is reached only after stop() or disconnect() clear the flag, so no
				// disconnect is reported.
				socket.close();
				socketReady = false;
				inputStream=null;
				outputStream = null;
				thread = null;
			}
			catch(Exception e)
			{
				Logger.error(e);
				// After disconnect() the closed socket ends the read; only a lost connection is reported.
				if(connected)
					listener.notifyDisconnected();
				connected = false;
				try
				{
					socket.close();
				}
				catch(IOException e2)
				{
					Logger.error(e2);
				}
			}
		}
	}

	/**
	 * Unlike disconnect, this leaves the socket open. The reader leaves its loop only after its
	 * current blocking read returns.
	 */
	public void stop()
	{
		this.connected = false;
	}
	
	
}
