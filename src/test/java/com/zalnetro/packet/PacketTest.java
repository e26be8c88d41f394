/*
 * Tests the table connection's packet layer from both ends. A local ServerSocket plays the server:
 * it reads what SocketClient sends, writes frames built by frame(), and checks what reaches the
 * Condition listener. Other tests feed frames straight into a PacketBuffer and call
 * CommandFactory.createCommand to check how replies are decoded and which class each cmd id maps
 * to. Because the app is never started, until() polls conditions without AppTest's view lock.
 */
package com.zalnetro.packet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalnetro.AppTest;
import com.zalnetro.packet.request.CardsRequest;
import com.zalnetro.packet.response.*;
import com.zalnetro.protocol.PacketBuffer;
import com.zalnetro.util.ByteUtils;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Test;

/** The table connection's frames: int32 little-endian length, then JSON with each byte XOR 0x0D. */
public class PacketTest extends AppTest {
	/**
	 * Builds a whole frame the way the server sends it, so tests can write it to a socket or copy
	 * it into a PacketBuffer.
	 */
	static byte[] frame(String json) {
		byte[] b = json.getBytes(StandardCharsets.UTF_8);
		byte[] f = new byte[b.length + 4];
		// The length goes low byte first: for a 300-byte body (0x12C), f[0] is 0x2C, f[1] is 0x01
		// and f[2] and f[3] are 0.
		for (int i = 0; i < 4; i++) {
			f[i] = (byte) (b.length >> (8 * i));
		}
		for (int i = 0; i < b.length; i++) {
			// Masks the UTF-8 bytes, not the chars, so multi-byte characters are masked byte by
			// byte.
			f[i + 4] = (byte) (b[i] ^ 13);
		}
		return f;
	}

	/** Waits for cond; the app is not started here, so AppTest.waitFor has no view to lock. */
	static void until(java.util.function.BooleanSupplier cond) throws InterruptedException {
		// Polls at most 250 times at 20 ms each, about 5 s in all; the final assert fails the test
		// if cond is still false.
		for (int i = 0; i < 250 && !cond.getAsBoolean(); i++) {
			Thread.sleep(20);
		}
		assertTrue(cond.getAsBoolean());
	}

	@Test
	public void xorTransformMasksEachByteAndUndoesItself() {
		// 'A' is 0x41, and 0x41 ^ 0x0D is 0x4C, which is 'L'.
		assertEquals("L", ByteUtils.xorTransform("A"));
		String s = "{\"str\":\"你好, ok\"}";
		// XOR with the same mask undoes itself, so a double transform must give back the text,
		// including its Chinese characters.
		assertEquals(s, ByteUtils.xorTransform(ByteUtils.xorTransform(s)));
	}

	@Test
	public void requestsGoOutAndRepliesComeInWholeCoalescedOrSplit() throws Exception {
		List<Packet> got = new CopyOnWriteArrayList<>();
		Condition listener = new Condition() {
			public boolean onConnected() {
				return true;
			}

			public boolean accept(Packet p) {
				return got.add(p);
			}

			public boolean onDisconnected() {
				return true;
			}
		};
		// Port 0 lets the system pick a free port, and a backlog of 1 is enough because one client
		// connects at a time.
		try (ServerSocket ss = new ServerSocket(0, 1, InetAddress.getByName(System.getProperty("server.host", "127.0.0.1")))) {
			SocketClient client = new SocketClient(ss.getInetAddress().getHostAddress(), ss.getLocalPort(), listener);
			try (Socket s = ss.accept()) {
				// The request is sent only once the client reports ready; sending earlier could
				// race the connection setup.
				until(client::isReady);
				CardsRequest play = new CardsRequest(new byte[] {0x01, 78});
				play.uid = 10001;
				play.cardType = 1;
				play.action = 1;
				assertTrue(client.send(play));
				DataInputStream in = new DataInputStream(s.getInputStream());
				// DataInputStream.readInt reads big-endian, so reverseBytes turns the
				// little-endian length header into the body size.
				byte[] body = new byte[Integer.reverseBytes(in.readInt())];
				in.readFully(body);
				for (int i = 0; i < body.length; i++) {
					body[i] ^= 13;
				}
				JSONObject sent = new JSONObject(new String(body, StandardCharsets.UTF_8));
				assertEquals(1005, sent.getInt("cmd"));
				assertEquals(10001, sent.getLong("uid"));
				assertEquals(1, sent.getInt("ct"));
				assertEquals(1, sent.getInt("act"));
				// The request was built from the bytes {0x01, 78}, and this pins the values it
				// puts on the wire.
				assertEquals("[1,14]", sent.getJSONArray("cs").toString());

				OutputStream out = s.getOutputStream();
				byte[] a = frame("{\"cmd\":4012,\"uid\":7,\"sid\":3,\"act\":1,\"nums\":30,\"cs\":[9,25]}");
				byte[] b = frame("{\"cmd\":4016,\"uid\":7,\"sid\":3,\"tag\":0,\"str\":\"你好\"}");
				// Both frames go out in one write, so the client must split a single read into two
				// packets.
				byte[] both = new byte[a.length + b.length];
				System.arraycopy(a, 0, both, 0, a.length);
				System.arraycopy(b, 0, both, a.length, b.length);
				out.write(both);
				out.flush();
				byte[] c = frame("{\"cmd\":4020,\"uid\":7,\"sid\":3,\"rbt\":1}");
				// Only 3 of the 4 header bytes are sent; the pause lets the client see a partial
				// header before the rest arrives.
				out.write(c, 0, 3);
				out.flush();
				Thread.sleep(200);
				out.write(c, 3, c.length - 3);
				out.flush();
				until(() -> got.size() == 3);
				// Replies arrive in write order: cmd 4012 builds an ActionResponse, 4016 a
				// TextResponse and 4020 a RebetNotice.
				ActionResponse played = (ActionResponse) got.get(0);
				assertEquals(3, played.sid);
				assertEquals(30, played.nums);
				assertArrayEquals(new byte[] {9, 25}, played.cards);
				assertEquals("你好", ((TextResponse) got.get(1)).text);
				assertTrue(((RebetNotice) got.get(2)).rebet);
				client.stop();
			}
		}
	}

	@Test
	public void datesAndByteLengthStringsReadBackAsWritten() {
		PacketBuffer buf = new PacketBuffer();
		Calendar afternoon = new GregorianCalendar(2026, Calendar.JANUARY, 15, 15, 30, 45);
		Date evening = new GregorianCalendar(2026, Calendar.DECEMBER, 31, 21, 5, 7).getTime();
		buf.writeCalendar(afternoon);
		buf.writeDate(evening);
		buf.setPosition(0);
		assertEquals(afternoon.getTime(), buf.readDate());
		assertEquals(evening, buf.readDate());
		byte[] b = new byte[16];
		ByteUtils.writeString(b, 3, "hello");
		assertEquals("hello", new String(ByteUtils.readBytes(b, 3)));
	}

	@Test
	public void aLineThatEndsIsClosedAndOnlyItsLossIsReported() throws Exception {
		AtomicInteger lost = new AtomicInteger();
		Condition listener = new Condition() {
			public boolean onConnected() {
				return true;
			}

			public boolean accept(Packet p) {
				return true;
			}

			public boolean onDisconnected() {
				lost.incrementAndGet();
				return true;
			}
		};
		try (ServerSocket ss = new ServerSocket(0, 1, InetAddress.getByName(System.getProperty("server.host", "127.0.0.1")))) {
			String host = ss.getInetAddress().getHostAddress();
			// A frame longer than the client's 5 KB buffer, then a negative length.
			int[] lengths = {6000, -8};
			// Each pass opens a fresh client, because a bad frame ends the previous line.
			for (int n = 0; n < lengths.length; n++) {
				SocketClient client = new SocketClient(host, ss.getLocalPort(), listener);
				try (Socket s = ss.accept()) {
					until(client::isReady);
					byte[] f = frame("{\"cmd\":4015}");
					for (int i = 0; i < 4; i++) {
						// Overwrites the real length with the bad one; the body after it stays
						// valid.
						f[i] = (byte) (lengths[n] >> (8 * i));
					}
					s.getOutputStream().write(f);
					// The lambda needs an effectively final copy; each bad frame must add exactly
					// one loss.
					int reported = n + 1;
					until(() -> lost.get() == reported);
				}
			}
			// Ended by the server: the loss is reported, and sending on the line fails.
			SocketClient client = new SocketClient(host, ss.getLocalPort(), listener);
			// The server ends the line as soon as it accepts it.
			ss.accept().close();
			until(() -> lost.get() == 3);
			ArrayList<Packet> list = new ArrayList<>();
			list.add(new CardsRequest(new byte[] {0}));
			// A send may still seem to succeed until the client notices the close, so this polls
			// until sendAll returns false.
			until(() -> !client.sendAll(list));
			// Cut by the client: the socket closes at once, and no loss is reported.
			SocketClient mine = new SocketClient(host, ss.getLocalPort(), listener);
			try (Socket s = ss.accept()) {
				until(mine::isReady);
				mine.disconnect();
				// The timeout keeps the read from blocking the test; -1 means the client closed
				// its end.
				s.setSoTimeout(5000);
				assertEquals(-1, s.getInputStream().read());
				// Gives a late onDisconnected time to arrive before the count is checked again.
				Thread.sleep(200);
				assertEquals(3, lost.get());
			}
		}
	}

	@Test
	public void aResultKeepsEachPlayerAtHisSeat() {
		PacketBuffer buf = new PacketBuffer();
		byte[] f = frame("{\"cmd\":4014,\"wintype\":1,\"rank\":[4,0,2],\"players\":["
				+ "{\"sid\":0,\"exp\":10,\"m\":100,\"c\":1,\"prerole\":1,\"cur_m\":20},"
				+ "{\"sid\":2,\"exp\":-5,\"m\":200,\"c\":2,\"prerole\":3,\"cur_m\":-10,\"holes\":[9]},"
				+ "{\"sid\":4,\"exp\":30,\"m\":900,\"c\":5,\"prerole\":2,\"cur_m\":120,\"holes\":[25,41]}]}");
		// createCommand reads the frame, length header included, from the start of the buffer.
		System.arraycopy(f, 0, buf.getBuffer(), 0, f.length);
		GameResultResponse r = (GameResultResponse) CommandFactory.createCommand(buf);
		// Results are stored by seat number, not by list order: the third player has sid 4, so
		// index 4 holds his values.
		assertEquals(30, r.scores[4]);
		assertEquals(900, r.totalMoney[4]);
		assertEquals(5, r.cValues[4]);
		assertEquals(2, r.preRoles[4]);
		assertEquals(120, r.wins[4]);
		assertArrayEquals(new byte[] {25, 41}, r.holes[4]);
		assertEquals(200, r.totalMoney[2]);
		// No player sits at seat 3, so its entries stay at the array default of 0.
		assertEquals(0, r.totalMoney[3]);
	}

	@Test
	public void commandFactoryBuildsTheReplyClassOfEachId() {
		// Index i stands for cmd 4001 + i; a null entry means createCommand must return null for
		// that id.
		Class<?>[] byId = {JoinResponse.class, null, PlayerListReply.class, SeatResponse.class, CardsResponse.class,
				ReadyResponse.class, SeatActionNotice.class, null, SeatActionAck.class, StatesResponse.class,
				SeatActionResult.class, ActionResponse.class, null, GameResultResponse.class, EmptyResponse.class,
				TextResponse.class, FidResponse.class, LeaveResponse.class, RoomStateNotice.class, RebetNotice.class,
				SeatMoveResponse.class, SessionInfoNotice.class, ContentListReply.class, null};
		for (int i = 0; i < byId.length; i++) {
			PacketBuffer buf = new PacketBuffer();
			byte[] f = frame("{\"cmd\":" + (4001 + i) + "}");
			System.arraycopy(f, 0, buf.getBuffer(), 0, f.length);
			Packet p = CommandFactory.createCommand(buf);
			// The message names the cmd, so a failure shows which id was mapped wrongly.
			assertEquals("class for " + (4001 + i), byId[i], p == null ? null : p.getClass());
		}
	}
}
