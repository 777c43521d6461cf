// Device stand-in: plays the LED sign / voice-prompt controller for runs and tests, not the real
// device. It answers the app's frames (0xAA, address, 0xBB, two command bytes, payload, check
// byte): a set frame is acknowledged with the single byte 0x1B and its payload kept; a query gets
// back what the matching set last stored, in the layout the screen reads (zeros before any set).
// Run it as a TCP server: java stubs/DeviceStandIn.java 8887
package com.example.de.myapplication;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceStandIn {
    static final byte ACK = 0x1B;
    /** The stand-in's own readings and identity, which no set frame provides. */
    static final byte TEMPERATURE = 25, SIGNAL = 60;
    static final byte[] MAC = {0x11, 0x22, 0x33, 0x44, 0x55, 0x66};

    /** Set frames kept by their two command bytes (display content also by slot). */
    private final Map<String, byte[]> stored = new HashMap<>();

    /** The replies to one frame, each to be delivered as one separate chunk. */
    public synchronized List<byte[]> answer(byte[] f) {
        List<byte[]> replies = new ArrayList<>();
        if (f.length < 5 || (f[0] & 0xff) != 0xAA || (f[2] & 0xff) != 0xBB) {
            return replies;
        }
        int cmd = f[3] & 0xff, op = f[4] & 0xff;
        String key = cmd + "/" + op;
        switch (key) {
            case "84/71":  return reply(replies, part("84/83", 5, 8));           // 'T''G' clock
            case "81/71":                                                          // 'Q''G' slot
                byte[] slot = stored.get("81/84/" + (f.length > 5 ? f[5] : 0));
                // settings, GBK text and check byte; the screen drops the last byte
                return reply(replies, slot == null ? new byte[7] : Arrays.copyOfRange(slot, 6, slot.length - 1));
            case "81/84":  stored.put("81/84/" + f[5], f); return reply(replies, new byte[]{ACK});
            case "70/71":  return reply(replies, part("70/83", 5, 1));           // 'F''G' font size
            case "88/71":  return reply(replies, part("88/83", 6, 1));           // 'X''G' temperature limit
            case "87/71":  return reply(replies, new byte[]{TEMPERATURE});       // 'W''G' temperature now
            case "9/71":   return reply(replies, part("9/83", 5, 7));            // display weekdays
            case "6/71":   return reply(replies, part("7/83", 5, 24));           // brightness time slots
            case "5/71":   return reply(replies, part("5/83", 5, 7));            // sound weekdays
            case "89/71":  return reply(replies, part("89/83", 5, 1));           // single or weekly
            case "3/71":   return reply(replies, part("3/83", 5, 27));           // single schedule
            case "2/72":   return reply(replies, part("3/84", 5, 171));          // weekly schedule
            case "112/71": return reply(replies, part("112/83", 5, 1));          // man or woman
            case "113/71": return reply(replies, part("113/83", 5, 1));          // language
            case "82/68":  return reply(replies, part("86/83", 5, 10));          // ten-level volume
            case "89/177": return reply(replies, netQuery());
            case "89/160":                                                         // group search
                reply(replies, new byte[]{ACK});
                return reply(replies, announcement(f[1]));
            default:
                if (op == 'S' || op == 'T' || op == 0xB0) {
                    stored.put(key, f);
                    return reply(replies, new byte[]{ACK});
                }
                return replies;
        }
    }

    private static List<byte[]> reply(List<byte[]> replies, byte[] data) {
        replies.add(data);
        return replies;
    }

    /** length bytes of the stored set frame from offset on; zeros before any set. */
    private byte[] part(String setKey, int offset, int length) {
        byte[] set = stored.get(setKey);
        byte[] out = new byte[length];
        if (set != null) {
            System.arraycopy(set, offset, out, 0, Math.min(length, set.length - offset));
        }
        return out;
    }

    /** Net settings of the set frame 0x59 0xB0: id, network, bps, power, channel and name. */
    private byte[] netSet() {
        byte[] set = stored.get("89/176");
        return set == null ? new byte[16] : set;
    }

    /** The name field: the stored name, zero-padded to 7 bytes and cut to 10. */
    private byte[] name() {
        byte[] set = netSet();
        int n = Math.max(0, set.length - 16);
        byte[] out = new byte[Math.min(10, Math.max(7, n))];
        System.arraycopy(set, 15, out, 0, Math.min(n, out.length));
        return out;
    }

    /** 16 fixed bytes, the name field, then the 6 MAC bytes. */
    private byte[] netQuery() {
        byte[] set = netSet(), name = name();
        byte[] out = new byte[22 + name.length];
        out[0] = 0x59;
        out[1] = (byte) 0xB1;
        out[2] = set[5];                            // (group << 3) | local id
        out[3] = 'n';
        out[4] = 'e';
        out[5] = 't';
        out[6] = set[9];                            // network
        out[7] = (byte) 0xff;
        out[8] = set[13];                           // power
        out[9] = set[12];                           // bps2
        out[10] = set[11];                          // bps1
        out[11] = set[14];                          // channel
        System.arraycopy(name, 0, out, 16, name.length);
        System.arraycopy(MAC, 0, out, 16 + name.length, 6);
        return out;
    }

    /** The frame a node sends to announce itself after a search. */
    private byte[] announcement(byte address) {
        byte[] set = netSet(), name = name();
        int n = name.length;
        byte[] out = new byte[24 + n];
        out[0] = (byte) 0xAA;
        out[1] = address;
        out[2] = (byte) 0xBB;
        out[3] = 0x59;
        out[4] = (byte) 0xA0;
        System.arraycopy(set, 5, out, 5, 10);       // id, "net", network, 0xFF, bps, power, channel
        out[15] = (byte) n;
        System.arraycopy(name, 0, out, 16, n);
        System.arraycopy(MAC, 0, out, 16 + n, 6);
        out[22 + n] = SIGNAL;
        for (int i = 5; i < 23 + n; i++) {
            out[23 + n] ^= out[i];
        }
        return out;
    }

    /** Serves one connection at a time: each read is one frame, each reply one write. */
    public void serve(ServerSocket server) throws Exception {
        while (!server.isClosed()) {
            try (Socket client = server.accept()) {
                InputStream in = client.getInputStream();
                OutputStream out = client.getOutputStream();
                byte[] buffer = new byte[1024];
                int len;
                while ((len = in.read(buffer)) > 0) {
                    for (byte[] r : answer(Arrays.copyOf(buffer, len))) {
                        out.write(r);
                        out.flush();
                        Thread.sleep(200);      // keeps two replies from arriving as one read
                    }
                }
            } catch (java.net.SocketException e) {
                // connection or server closed
            }
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8887;
        System.out.println("device stand-in listening on port " + port);
        new DeviceStandIn().serve(new ServerSocket(port));
    }
}
