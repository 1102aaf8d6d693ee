// Stand-in for Brigadier's CommandDispatcher: parses typed input against the registered tree,
// runs the command it reaches, and offers completions.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, null, source -> true, null);

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        CommandNode<S> node = parse(root, input, 0, source, arguments);
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }

    /**
     * Tries each usable child in turn and backtracks on failure; the error kept is the one that
     * got furthest into the input.
     */
    private CommandNode<S> parse(CommandNode<S> node, String input, int start, S source, Map<String, Object> arguments) throws CommandSyntaxException {
        CommandSyntaxException error = null;
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.canUse(source)) {
                continue;
            }
            Map<String, Object> parsed = new HashMap<>(arguments);
            try {
                int end = child.parse(input, start, parsed);
                CommandNode<S> reached;
                if (end == input.length()) {
                    if (child.getCommand() == null) {
                        throw new CommandSyntaxException("Unknown or incomplete command", end);
                    }
                    reached = child;
                } else if (input.charAt(end) != ' ') {
                    throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data", end);
                } else {
                    reached = parse(child, input, end + 1, source, parsed);
                }
                arguments.putAll(parsed);
                return reached;
            } catch (CommandSyntaxException exception) {
                if (error == null || exception.getCursor() >= error.getCursor()) {
                    error = exception;
                }
            }
        }
        throw error != null ? error : new CommandSyntaxException("Unknown or incomplete command", start);
    }

    /** The completions for the word being typed at the end of the input. */
    public List<String> getCompletionSuggestions(String input, S source) {
        // Unlike Brigadier, which completes from parse results and returns a future of
        // Suggestions, this stub takes the raw input and returns plain strings at once.
        List<String> result = new ArrayList<>();
        suggest(root, input, 0, source, new HashMap<>(), result);
        return result;
    }

    private void suggest(CommandNode<S> node, String input, int start, S source, Map<String, Object> arguments, List<String> result) {
        String partial = input.substring(start);
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.canUse(source)) {
                continue;
            }
            try {
                // Literals match case-sensitively here, while Brigadier's literal nodes compare in
                // lower case.
                if (child.isLiteral() && child.getName().startsWith(partial)) {
                    result.add(child.getName());
                } else if (child.getCustomSuggestions() != null) {
                    result.addAll(child.getCustomSuggestions()
                            .getSuggestions(new CommandContext<>(source, arguments), new SuggestionsBuilder(input, start))
                            .join().getList());
                }
                Map<String, Object> parsed = new HashMap<>(arguments);
                int end = child.parse(input, start, parsed);
                if (end < input.length() && input.charAt(end) == ' ') {
                    suggest(child, input, end + 1, source, parsed, result);
                }
            } catch (CommandSyntaxException ignored) {
                // This child does not match what was typed, so it offers nothing further.
            }
        }
    }
}
