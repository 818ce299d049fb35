/*
 * Doubly linked node holding any object; writeFile walks nodes from LinkList.getFirst through
 * next.
 */
package structure;

public class Node {
    public Node prev;
    public Node next;
    public Object element;

    public Node(Object element) {
        this.element = element;
    }

    public Node(Node prev, Node next, Object element) {
        this.prev = prev;
        this.next = next;
        this.element = element;
    }
}
