/*
 * Holds one status row from the remote init_estado reply: an integer id, a message, three server
 * URLs, an app version, a cities version and an integer operating-system id. InitEstadoRemoteBBDD
 * fills each field from the JSON key of the same name, collects the rows in a list, and passes
 * that list to AppManager.
 */
package com.zalrilio.compartemesaave.modelo.model;

public class RowModelEstado {
	
	private int id;
	private String mensaje;
	private String url_servidor_pru;
	private String url_servidor_pre;
	private String url_servidor_pro;
	private String version_app;
	private String version_ciudades;
	/**
	 * Filled from the JSON key id_sistema_operativo, which differs from the field name.
	 */
	private int sistema_operativo;
	
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getMensaje() {
		return mensaje;
	}
	public void setMensaje(String mensaje) {
		this.mensaje = mensaje;
	}
	
	public String getUrl_servidor_pru() {
		return url_servidor_pru;
	}
	public void setUrl_servidor_pru(String url_servidor_pru) {
		this.url_servidor_pru = url_servidor_pru;
	}
	public String getUrl_servidor_pre() {
		return url_servidor_pre;
	}
	public void setUrl_servidor_pre(String url_servidor_pre) {
		this.url_servidor_pre = url_servidor_pre;
	}
	public String getUrl_servidor_pro() {
		return url_servidor_pro;
	}
	public void setUrl_servidor_pro(String url_servidor_pro) {
		this.url_servidor_pro = url_servidor_pro;
	}
	public String getVersion_app() {
		return version_app;
	}
	public void setVersion_app(String version_app) {
		this.version_app = version_app;
	}
	public String getVersion_ciudades() {
		return version_ciudades;
	}
	public void setVersion_ciudades(String version_ciudades) {
		this.version_ciudades = version_ciudades;
	}
	public int getSistema_operativo() {
		return sistema_operativo;
	}
	public void setSistema_operativo(int sistema_operativo) {
		this.sistema_operativo = sistema_operativo;
	}
	
	
}
