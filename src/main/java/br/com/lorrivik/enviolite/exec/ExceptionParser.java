/*
 * Classifies and translates exception messages by plain substring search on their getMessage()
 * text. isExceptionRestartable reports whether a message names a connection, network or transfer
 * failure that is worth retrying. getMessage maps known technical messages to user-facing text and
 * returns the message unchanged when nothing matches.
 */
package br.com.lorrivik.enviolite.exec;

import org.apache.commons.lang.StringUtils;

public class ExceptionParser {

    /**
     * A null exception or a null message gives false. Matching is case-sensitive and looks only at
     * this exception's own message, never at its cause. For example, "java.net.ConnectException:
     * Connection refused: connect" yields true, while "connection refused" in lower case yields
     * false.
     */
    public static boolean isExceptionRestartable(Exception ex) {
        String message = (ex != null ? ex.getMessage() : null);
        return (ex != null && message != null && (
                message.indexOf("Connection refused") != -1 || 
                message.indexOf("Connection timed out") != -1 ||
                message.indexOf("Connection reset") != -1 ||
                message.indexOf("Software caused connection abort") != -1||
                message.indexOf("No route to host") != -1 ||
                message.indexOf("java.net.UnknownHostException") != -1 ||
                message.indexOf("Uma tentativa de conexão") != -1 ||
                message.indexOf("Could not connect to SMTP") != -1 ||
                message.indexOf("forcibly") != -1 ||
                message.indexOf("www.ise.com.br") != -1 ||
                message.indexOf("Read timed out") != -1 ||
                message.indexOf("Error writing") != -1 ||
                message.indexOf("Erro na linha") != -1 ||
                message.indexOf("Uma conexão estabelecida") != -1 ||
                message.indexOf("Não existem regras de recepção") != -1 ||
                message.indexOf("Foi forçado o cancelamento de uma conexão existente pelo host remoto") != -1||
                message.indexOf("Checksum") != -1));
    }

    /**
     * Returns an empty string, never null, for a null exception or a null message, so callers can
     * concatenate the result directly.
     */
    public static String getMessage(Exception ex) {
        if(ex != null && ex.getMessage() != null) {
            return getMessage(ex.getMessage());
        }
        return "";
    }

    /**
     * The message must not be null, because indexOf would throw; the Exception overload checks
     * this before delegating. Checks run top to bottom and the first hit wins, so overlapping
     * texts resolve by order. For example, "Read timed out" gets the timeout text from the first
     * check.
     */
    public static String getMessage(String message) {
        if(message.indexOf("timed out") != -1) return "Tempo de conexão espirou.";
        if(message.indexOf("XML reader error") != -1) return "Webservice não dispon\ufffdvel no servidor remoto";
        if(message.indexOf("network request") != -1) return "Imposs\ufffdvel acessar o servidor";
        if(message.indexOf("java.net.UnknownHostException") != -1) return "Servidor de destino desconhecido.";
        if(message.indexOf("authentication required") != -1) return "Erro 530 : Esse servidor requer autentica\ufffd\ufffdo.";
        if(message.indexOf("AuthenticationFailedException") != -1) return "Erro de autentica\ufffd\ufffdo SMTP";
        if(message.indexOf("Auth fail") != -1) return "Falha na autentica\ufffd\ufffdo SSH";
        if(message.indexOf("Invalid address") != -1 ||
           message.indexOf("Invalid Addresses") != -1 ) return "Endere\ufffdo inv\ufffdlido, ou servidor requer autentica\ufffd\ufffdo";
        if(message.indexOf("Sending failed") != -1) return "Erro no envio do email. Verifique as configura\ufffd\ufffdes de SMTP.";
        if(message.indexOf("Failed to access the WSDL") !=-1) return "Erro na conex\ufffdo com webservice. Verifique se ele est\ufffd ativo.";
        if(message.indexOf("UnknownHostException") != -1) return "Servidor desconhecido";
        if(message.indexOf("Not in GZIP format") != -1) return "A regra de envio e a de recep\ufffd\ufffdo est\ufffdo inconsistentes. Uma utiliza compress\ufffdo e a outra n\ufffdo.";
        if(message.indexOf("Unexpected end of ZLIB input stream") != -1) return "Falha na compacta\ufffd\ufffdo e descompacta\ufffd\ufffdo em mem\ufffdria.";
        if(message.indexOf("authorization failed") != -1) return "Falha de autoriza\ufffd\ufffdo ao conectar";
        if(message.indexOf("No such file ") != -1) return "Falha ao criar/encontrar pastas";
        // These two cases strip a prefix instead of replacing the whole message. For example,
        // "Erro For input string: \"abc\"" becomes " \"abc\"", and the leading space is kept.
        if(message.indexOf("Erro For input string:") != -1) return StringUtils.replace(message, "Erro For input string:","");
        if(message.indexOf("java.lang.NumberFormatException: For input string:") != -1) return StringUtils.replace(message, "java.lang.NumberFormatException: For input string:","");
        return message;
    }

}
