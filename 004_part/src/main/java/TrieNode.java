/**
 * Node holding one character with left, middle, right and parent links. The trie argument is never
 * stored, and a zero character means no character is set.
 */
final class TrieNode
{
  public TrieNode left;
  public TrieNode middle;
  public TrieNode right;
  public TrieNode parent;
  public char ch;

  public TrieNode(WordTrie trie, char ch)
  {
    this.ch = ch;
  }

  public TrieNode(WordTrie trie, TrieNode parent, char ch)
  {
    this.ch = ch;
    this.parent = parent;
  }

  public TrieNode(WordTrie trie, TrieNode parent)
  {
    this.parent = parent;
  }

  public final boolean hasChar()
  {
    return this.ch != '\000';
  }
}
