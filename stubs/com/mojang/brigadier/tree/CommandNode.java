// Stand-in for Brigadier's CommandNode: a literal or an argument, with its command and children.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

public final class CommandNode<S> {
    private final String name;
    private final ArgumentType<?> type;
    private final Command<S> command;
    private final Predicate<S> requirement;
    private final SuggestionProvider<S> suggestions;
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();

    /** A null type makes a literal node. */
    public CommandNode(String name, ArgumentType<?> type, Command<S> command, Predicate<S> requirement, SuggestionProvider<S> suggestions) {
        this.name = name;
        this.type = type;
        this.command = command;
        this.requirement = requirement;
        this.suggestions = suggestions;
    }

    public String getName() {
        return name;
    }

    public boolean isLiteral() {
        return type == null;
    }

    public Command<S> getCommand() {
        return command;
    }

    public SuggestionProvider<S> getCustomSuggestions() {
        return suggestions;
    }

    public boolean canUse(S source) {
        return requirement.test(source);
    }

    /** Literals come first, as Brigadier prefers a matching literal over an argument. */
    public Collection<CommandNode<S>> getChildren() {
        var ordered = new ArrayList<>(children.values());
        ordered.sort(Comparator.comparing(node -> !node.isLiteral()));
        return ordered;
    }

    /** Registering a node under a name already taken merges their children, as Brigadier does. */
    public void addChild(CommandNode<S> node) {
        CommandNode<S> existing = children.get(node.name);
        if (existing == null) {
            children.put(node.name, node);
        } else {
            node.children.values().forEach(existing::addChild);
        }
    }

    /** Parses this node at the start index, puts an argument's value, and returns where it ends. */
    public int parse(String input, int start, Map<String, Object> arguments) throws CommandSyntaxException {
        if (type == null) {
            int end = start + name.length();
            if (input.startsWith(name, start) && (end == input.length() || input.charAt(end) == ' ')) {
                return end;
            }
            throw new CommandSyntaxException("Unknown or incomplete command", start);
        }
        StringReader reader = new StringReader(input, start);
        arguments.put(name, type.parse(reader));
        return reader.getCursor();
    }
}
