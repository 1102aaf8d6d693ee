// Stand-in for Minecraft's Items: the items that are no block's.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.ItemTags;

public final class Items {
    public static final Item STICK = register("stick", new Item(0));
    public static final Item IRON_AXE = register("iron_axe", new Item(250, ItemTags.AXES));

    private Items() {
    }

    private static Item register(String name, Item item) {
        return Registry.register(BuiltInRegistries.ITEM, Identifier.withDefaultNamespace(name), item);
    }
}
