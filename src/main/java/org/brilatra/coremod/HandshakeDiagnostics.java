/*
 * Logs the details of a login-state handshake that lacks the Forge marker. The requested host and
 * port are read by reflection from the packet's own fields, and each text value passes through
 * safe before logging. Any exception or error is caught and reduced to a warning, so the call
 * never throws into its caller.
 */
package org.brilatra.coremod;

import java.lang.reflect.Field;
import java.net.SocketAddress;

import net.minecraft.network.EnumConnectionState;
import net.minecraft.network.NetworkManager;
import net.minecraft.network.handshake.client.C00Handshake;
import net.minecraftforge.fml.common.FMLLog;

/**
 * Pre-login diagnostics for remote handshakes that never prove Forge.
 * <p>
 * A vanilla malformed handshake can carry only an address and port; the player's name and UUID do not exist yet.
 */
public final class HandshakeDiagnostics {
    private HandshakeDiagnostics() {
    }

    public static void logMissingForgeMarker(C00Handshake packet, NetworkManager manager) {
        try {
            // Handshakes for other connection states, and those carrying the marker, return at
            // once without logging.
            if (packet == null || manager == null || packet.func_149594_c() != EnumConnectionState.LOGIN || packet.hasFMLMarker()) {
                return;
            }

            SocketAddress remote = manager.func_74430_c();
            String requestedHost = readStringField(packet);
            int requestedPort = readPortField(packet, packet.func_149595_d());
            // A missing channel yields "unavailable" instead of a null dereference.
            String channel = manager.channel() == null ? "unavailable" : manager.channel().id().asShortText();
            FMLLog.log.info(
                    "Kozem pre-login handshake missing FML marker: remote={} requested={}:{} protocol={} state={} fmlMarker=false local={} channel={}; username/UUID not sent yet",
                    safe(String.valueOf(remote)),
                    safe(requestedHost),
                    requestedPort,
                    packet.func_149595_d(),
                    packet.func_149594_c(),
                    manager.func_150731_c(),
                    safe(channel));
        } catch (Throwable failure) {
            // Diagnostics must not alter vanilla login semantics.
            FMLLog.log.warn("Kozem could not record pre-login handshake details: {}", failure.toString());
        }
    }

    private static String readStringField(C00Handshake packet) throws IllegalAccessException {
        // Takes the first String field in the order getDeclaredFields returns them, an order the
        // JVM does not specify; if there is no such field the result is "unknown".
        for (Field field : packet.getClass().getDeclaredFields()) {
            if (field.getType() == String.class) {
                field.setAccessible(true);
                Object value = field.get(packet);
                return value == null ? "unknown" : String.valueOf(value);
            }
        }
        return "unknown";
    }

    private static int readPortField(C00Handshake packet, int protocol) throws IllegalAccessException {
        Integer possiblePort = null;
        // Any int field from 0 to 65535 that differs from the protocol number counts as a port,
        // and the last match wins. With protocol 340 and port 25565 the result is 25565, but a
        // port equal to the protocol number yields -1 if no other field qualifies.
        for (Field field : packet.getClass().getDeclaredFields()) {
            if (field.getType() == int.class) {
                field.setAccessible(true);
                int value = field.getInt(packet);
                if (value >= 0 && value <= 65535 && value != protocol) {
                    possiblePort = value;
                }
            }
        }
        return possiblePort == null ? -1 : possiblePort;
    }

    /**
     * CR, LF and tab become underscores so each handshake gives one log line, and the text is cut
     * to 255 characters plus "...", so a 300-character host is logged as 258 characters.
     */
    private static String safe(String value) {
        if (value == null) {
            return "unknown";
        }
        String sanitized = value.replace('\r', '_').replace('\n', '_').replace('\t', '_');
        return sanitized.length() <= 255 ? sanitized : sanitized.substring(0, 255) + "...";
    }
}
