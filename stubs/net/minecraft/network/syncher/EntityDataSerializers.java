// Stand-in for Minecraft's EntityDataSerializers.
package net.minecraft.network.syncher;

/**
 * Only INT and STRING exist here.
 */
public final class EntityDataSerializers {
    public static final EntityDataSerializer<Integer> INT = new EntityDataSerializer<>(Integer.class);
    public static final EntityDataSerializer<String> STRING = new EntityDataSerializer<>(String.class);

    private EntityDataSerializers() {
    }
}
