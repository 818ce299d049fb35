package entity;

/**
 * One server, the value type of serverIpInfoMap.
 */
public class ServerDO {
}
