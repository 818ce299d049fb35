package structure;

/**
 * Doubly linked list of Node; add appends at the tail.
 */
public class LinkList {
    private Node first;

    private Node last;

    public void add(Object element) {
        Node node = new Node(this.last, null, element);
        if (this.last == null) {
            this.first = node;
        } else {
            this.last.next = node;
        }
        this.last = node;
    }

    /**
     * Returns the head node, or null when the list is empty.
     */
    public Node getFirst() {
        return this.first;
    }
}
