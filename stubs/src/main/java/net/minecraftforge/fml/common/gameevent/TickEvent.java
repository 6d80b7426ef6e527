package net.minecraftforge.fml.common.gameevent;

/**
 * Stand-in for FML's tick events; the server posts one at the start and one at the end of each tick.
 */
public class TickEvent {
	public enum Phase {
		START, END
	}

	public final Phase phase;

	public TickEvent(Phase phase) {
		this.phase = phase;
	}

	public static class ServerTickEvent extends TickEvent {
		public ServerTickEvent(Phase phase) {
			super(phase);
		}
	}
}
