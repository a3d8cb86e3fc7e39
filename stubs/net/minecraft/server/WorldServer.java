// Stand-in for the game server's WorldServer (the host provides the real one): the type only.
package net.minecraft.server;

public class WorldServer {
}
