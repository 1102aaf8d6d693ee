// Stand-in for Minecraft's Item: an item type with its tags and durability.
package net.minecraft.world.item;

import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.ItemLike;

public class Item implements ItemLike {
    private final int maxDamage;
    private final Set<TagKey<Item>> tags;

    @SafeVarargs
    public Item(int maxDamage, TagKey<Item>... tags) {
        this.maxDamage = maxDamage;
        // Tags are fixed at construction here, not loaded from data as in the game.
        this.tags = Set.of(tags);
    }

    public int getMaxDamage() {
        return maxDamage;
    }

    public Set<TagKey<Item>> tags() {
        return tags;
    }

    @Override
    public Item asItem() {
        return this;
    }

    @Override
    public String toString() {
        return BuiltInRegistries.ITEM.getKey(this).toString();
    }
}
