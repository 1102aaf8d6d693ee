// Stand-in for Minecraft's CommandBuildContext: the registries a command may look up; unused here.
package net.minecraft.commands;

public final class CommandBuildContext {
}
