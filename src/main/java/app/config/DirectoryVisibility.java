package app.config;

/**
 * Scopes in which a directory entry can be seen, from DOMAIN through HIDDEN.
 */
public enum DirectoryVisibility {
	 DOMAIN,
	 GROUP,
	 PUBLIC,
	 HIDDEN
}
