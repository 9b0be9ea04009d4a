/*
 * Stores words in a character tree read from a stream and completes prefixes against it. An
 * upper-case character marks the end of a word. right leads to the next character, while left and
 * middle lead to alternative characters below and above in lower-case order. complete walks the
 * lower-cased prefix and gathers every longer word beneath it.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

final class WordTrie {
    private TrieNode root;

    public WordTrie(DataInputStream stream) {
        try {
            System.currentTimeMillis();
            // An IOException stops reading and keeps whatever nodes were already built.
            this.readTrie(stream);
        } catch (IOException e) {
        }
    }

    public final String[] complete(String s) {
        String lower = s.toLowerCase();
        String key = lower;
        TrieNode node = this.root;
        for (int i = 0; i < key.length(); i++) {
            char c = key.charAt(i);
            while (node != null) {
                TrieNode cur = node;
                // Comparisons use lower case on both sides.
                if (c == Character.toLowerCase(node.ch)) {
                    node = node.right;
                    break;
                }
                TrieNode cur2 = node;
                if (c < Character.toLowerCase(node.ch)) {
                    node = node.left;
                } else {
                    node = node.middle;
                }
            }
        }
        TrieNode found = node;
        // Returns null when the prefix is not in the tree. After the walk, node is the right child
        // of the last matched character, so only longer words are gathered. With "caT" and "catS"
        // stored, the prefix "cat" yields only "cats". An empty prefix starts at the root and
        // gathers every word.
        if (node == null) {
            return null;
        }
        Vector vector = new Vector();
        this.collectWords(found, vector, new StringBuffer(lower));
        String[] ss = new String[vector.size()];
        vector.copyInto(ss);
        vector.removeAllElements();
        return ss;
    }

    private void collectWords(TrieNode node, Vector vector, StringBuffer buffer) {
        if (node == null) {
            return;
        }
        // Visits the left alternatives with the unchanged buffer, then extends the buffer with
        // this character for the right subtree.
        this.collectWords(node.left, vector, buffer);
        TrieNode same = node;
        buffer.append(Character.toLowerCase(node.ch));
        TrieNode same2 = node;
        // An upper-case character marks the end of a word
        if (Character.isUpperCase(node.ch)) {
            vector.addElement(buffer.toString());
        }
        this.collectWords(node.right, vector, buffer);
        // The character is removed before visiting middle, because a middle node replaces this
        // character rather than following it.
        buffer.deleteCharAt(buffer.length() - 1);
        this.collectWords(node.middle, vector, buffer);
    }

    private void readTrie(DataInputStream stream) throws IOException {
        this.root = new TrieNode(this, (char) stream.readByte());
        TrieNode node = this.root;
        int i = 0;
        while (node != null) {
            // i is 0 for a node just entered, whose flags byte is still unread, and 1 after
            // returning from a child, so flags are read once per node.
            if (i == 0) {
                // Values of 8 and above are the next left character; lower bits flag which children follow
                byte flags;
                if ((flags = stream.readByte()) >= 8) {
                    // right and middle are created as empty placeholders and get their characters
                    // and flags later, when the walk returns to this node.
                    node.right = new TrieNode(this, node);
                    node.middle = new TrieNode(this, node);
                    node.left = new TrieNode(this, node, (char) flags);
                    node = node.left;
                    continue;
                }
                if ((flags & 4) != 0) {
                    node.left = new TrieNode(this, node);
                }
                if ((flags & 2) != 0) {
                    node.right = new TrieNode(this, node);
                }
                if ((flags & 1) != 0) {
                    node.middle = new TrieNode(this, node);
                }
            }
            // Children are filled depth-first in the order left, right, middle. A child counts as
            // unvisited until its character is read.
            if (node.left != null && !node.left.hasChar()) {
                i = 0;
                (node = node.left).ch = (char) stream.readByte();
            } else if (node.right != null && !node.right.hasChar()) {
                i = 0;
                (node = node.right).ch = (char) stream.readByte();
            } else if (node.middle != null && !node.middle.hasChar()) {
                i = 0;
                (node = node.middle).ch = (char) stream.readByte();
            } else {
                // Once every child is filled, the walk climbs back to the parent; the loop ends
                // when parent is null.
                node = node.parent;
                i = 1;
            }
        }
    }
}
