package cc.miterio.bywioi.mina;

/**
 * Transport MinaService sends with.
 */
public enum SocketType {
	UDP
}
