package com.ixmedor.trackdelivery.utils;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.zxing.integration.android.IntentIntegrator;
import com.ixmedor.trackdelivery.DinaActivity;
import com.ixmedor.trackdelivery.PDACliente;
import com.ixmedor.trackdelivery.adapters.DBAdapter;
import com.ixmedor.trackdelivery.entidades.Envios;
import com.ixmedor.trackdelivery.entidades.Recogidas;
import com.ixmedor.trackdelivery.entidades.ServUrbanos;
import com.ixmedor.trackdelivery.entidades.SincDocCap;
import com.ixmedor.trackdelivery.entidades.VarGenDNINoValidos;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureActivity;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;

/**
 * Funciones generales de la aplicacion: tratamiento de textos, conversiones de tipos, fechas,
 * validaciones y acciones comunes de las pantallas (lector de codigos, mapas, llamadas, permisos,
 * copias de seguridad y envio de logs)
 */
public class Funciones {

    /**
     * Formato con el que se guarda la fecha de la ultima sincronizacion en la configuracion
     */
    private static final String FORMATO_FECHA_ULTIMA_SINCRO = "dd/MM/yyyy HH:mm:ss";

    /**
     * Longitud maxima por defecto de los campos de texto que usan getFiltroKeyboard
     */
    private static final int LONGITUD_MAXIMA_TEXTO = 250;

    /**
     * Caracteres permitidos por el filtro de teclado ademas de letras, digitos y ASCII imprimible
     */
    private static final String CARACTERES_PERMITIDOS = "¡¿€ºª";

    /**
     * Letras de control del DNI, indexadas por el resto de dividir el numero entre 23
     */
    private static final String LETRAS_DNI = "TRWAGMYFPDXBNJZSQVHLCKE";

    /**
     * Extra con el guid del reparto que recibe la captura del sello irregular
     */
    private static final String EXTRA_GUID = "guid";

    private static final long MILISEGUNDOS_DIA = 24L * 60 * 60 * 1000;

    //region Textos

    /**
     * Escapa un texto para que pueda ir dentro de un atributo XML entre comillas simples
     *
     * @param texto Texto a escapar
     * @return Texto escapado, o null si el texto es null
     */
    public static String reemplazarCaracteresXml(String texto) {
        // A null column is passed through, so the node shows the text null as the sync classes
        // describe.
        if (texto == null) return null;

        StringBuilder resultado = new StringBuilder(texto.length());
        for (int i = 0; i < texto.length(); i++) {
            char c = texto.charAt(i);
            switch (c) {
                case '&':
                    resultado.append("&amp;");
                    break;
                case '<':
                    resultado.append("&lt;");
                    break;
                case '>':
                    resultado.append("&gt;");
                    break;
                case '\'':
                    resultado.append("&apos;");
                    break;
                case '"':
                    resultado.append("&quot;");
                    break;
                default:
                    // Control characters other than tab and line breaks are not allowed in XML 1.0
                    // and would make the server reject the whole document, so they are dropped.
                    if (c >= 0x20 || c == '\t' || c == '\n' || c == '\r') {
                        resultado.append(c);
                    }
                    break;
            }
        }
        return resultado.toString();
    }

    /**
     * Reemplaza en un texto todas las coincidencias de varias expresiones regulares
     *
     * @param patrones  Expresiones regulares a buscar, p.e. {"\\{", "\\}"}
     * @param reemplazo Texto que sustituye a cada coincidencia (literal)
     * @param texto     Texto original
     * @return Texto con los reemplazos, o null si el texto es null
     */
    public static String reemplazarCadenas(String[] patrones, String reemplazo, String texto) {
        if (texto == null) return null;

        String resultado = texto;
        // The replacement is quoted, so a "$" or "\" in it is written as it is.
        String reemplazoLiteral = Matcher.quoteReplacement(reemplazo);
        for (String patron : patrones) {
            resultado = resultado.replaceAll(patron, reemplazoLiteral);
        }
        return resultado;
    }

    /**
     * Da formato a un texto introducido por el usuario antes de guardarlo
     *
     * @param texto Texto introducido
     * @return Texto sin saltos de linea ni espacios en los extremos ("" si es null)
     */
    public static String getFormatString(String texto) {
        if (texto == null) return "";
        // The values end up in single-line XML attributes, so line breaks and tabs become spaces.
        return texto.replaceAll("[\\r\\n\\t]+", " ").trim();
    }

    /**
     * Devuelve un valor por defecto cuando el texto es null
     *
     * @param valor       Texto
     * @param porDefecto  Valor devuelto si el texto es null
     * @return El texto, o el valor por defecto si es null
     */
    public static String isNull(String valor, String porDefecto) {
        // Only null is replaced; an empty text is returned as it is.
        return valor == null ? porDefecto : valor;
    }

    /**
     * Pasa un texto a mayusculas
     *
     * @param texto Texto
     * @return Texto en mayusculas, o null si el texto es null
     */
    public static String toUpper(String texto) {
        if (texto == null) return null;
        return texto.toUpperCase(Locale.ROOT);
    }

    /**
     * Completa un numero con ceros a la izquierda
     *
     * @param longitud Longitud minima del resultado
     * @param numero   Numero
     * @return Numero con ceros a la izquierda, p.e. (2, 3) devuelve "03"
     */
    public static String completarCerosIzq(int longitud, int numero) {
        StringBuilder resultado = new StringBuilder(String.valueOf(numero));
        // A number already as long as the width, or longer, is returned unchanged.
        while (resultado.length() < longitud) {
            resultado.insert(0, '0');
        }
        return resultado.toString();
    }

    /**
     * Convierte un importe a texto con dos decimales
     *
     * @param valor Importe
     * @return Texto con dos decimales, con el separador decimal del idioma del dispositivo
     */
    public static String FloatToStr(float valor) {
        // Same format as the other amounts shown in the app (String.format with the default
        // locale). stringToFloat accepts the comma, so the text can be read back.
        return String.format(Locale.getDefault(), "%.2f", valor);
    }

    /**
     * Oculta parcialmente las direcciones de correo para mostrarlas por pantalla
     *
     * @param emails      Una o varias direcciones separadas por ";", "," o espacios
     * @param longitudMax Longitud maxima del texto devuelto
     * @return Direcciones ocultas, p.e. "juan.perez@correo.es" queda "ju********@correo.es"
     */
    public static String ocultaEmail(String emails, int longitudMax) {
        if (emails == null || emails.trim().isEmpty()) return "";

        List<String> ocultos = new ArrayList<>();
        for (String email : emails.trim().split("[;,\\s]+")) {
            if (email.isEmpty()) continue;
            int arroba = email.indexOf('@');
            // Text without a local part is hidden whole except its first character.
            String usuario = arroba > 0 ? email.substring(0, arroba) : email;
            String dominio = arroba > 0 ? email.substring(arroba) : "";
            int visibles = usuario.length() > 2 ? 2 : 1;
            StringBuilder oculto = new StringBuilder(usuario.substring(0, visibles));
            for (int i = visibles; i < usuario.length(); i++) {
                oculto.append('*');
            }
            ocultos.add(oculto.append(dominio).toString());
        }

        String resultado = join(", ", ocultos);
        if (resultado.length() > longitudMax) {
            resultado = resultado.substring(0, Math.max(0, longitudMax - 3)) + "...";
        }
        return resultado;
    }

    /**
     * Pone en negrita las partes de un texto encerradas entre asteriscos, quitando los asteriscos
     *
     * @param texto Texto, p.e. "Crear incidencia *AUSENTE*?"
     * @return Texto con formato, p.e. "Crear incidencia AUSENTE?" con AUSENTE en negrita
     */
    public static SpannableString convierteTextoNegrita(String texto) {
        if (texto == null) return new SpannableString("");

        SpannableStringBuilder resultado = new SpannableStringBuilder();
        int posicion = 0;
        while (posicion < texto.length()) {
            int inicio = texto.indexOf('*', posicion);
            int fin = inicio < 0 ? -1 : texto.indexOf('*', inicio + 1);
            // An asterisk without a closing one is left in the text as it is.
            if (inicio < 0 || fin < 0) {
                resultado.append(texto.substring(posicion));
                break;
            }
            resultado.append(texto, posicion, inicio);
            int inicioNegrita = resultado.length();
            resultado.append(texto, inicio + 1, fin);
            resultado.setSpan(new StyleSpan(Typeface.BOLD), inicioNegrita, resultado.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            posicion = fin + 1;
        }
        return new SpannableString(resultado);
    }

    /**
     * Convierte un codigo de Celeritas (23 caracteres) en un codigo de envio (24 caracteres)
     *
     * @param codigo Codigo leido
     * @return Codigo de 24 caracteres, o el mismo codigo si no tiene la longitud de Celeritas
     */
    public static String convertirCodEnvCeleritas(String codigo) {
        if (codigo == null || codigo.length() != Constantes.LONGITUD_CELERITAS) return codigo;

        // The missing character is taken to be a leading zero of the cargo agency, so the
        // albaran, package and postcode keep their positions (6-16, 16-19 and 19-24) in the
        // 24-character code.
        StringBuilder resultado = new StringBuilder(codigo);
        while (resultado.length() < Constantes.LONGITUD_CB) {
            resultado.insert(0, '0');
        }
        return resultado.toString();
    }

    //endregion

    //region Conversiones

    /**
     * Convierte un texto en booleano
     *
     * @param valor Texto ("True"/"False" del servidor, "1"/"0" de la base de datos)
     * @return true si el texto es "true" (sin distinguir mayusculas) o "1"; false en otro caso
     */
    public static boolean stringToBoolean(String valor) {
        if (valor == null) return false;
        String texto = valor.trim();
        return texto.equalsIgnoreCase("true") || texto.equals("1");
    }

    /**
     * Convierte un booleano en el texto que se muestra por pantalla
     *
     * @param valor Booleano
     * @return "Sí" o "No"
     */
    public static String booleanToString(boolean valor) {
        // The only callers are the getValorCampo methods, which feed the expanded detail screen.
        return valor ? "Sí" : "No";
    }

    /**
     * Convierte un texto en entero
     *
     * @param valor Texto
     * @return Entero, o 0 si el texto es null, esta vacio o no es un entero
     */
    public static int stringToInt(String valor) {
        if (valor == null) return 0;
        try {
            return Integer.parseInt(valor.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Convierte un texto en decimal
     *
     * @param valor Texto, con punto o coma como separador decimal
     * @return Decimal, o 0 si el texto es null, esta vacio o no es un numero
     */
    public static Float stringToFloat(String valor) {
        if (valor == null) return 0f;
        try {
            // The comma is accepted as well, since Spanish keyboards and FloatToStr write it.
            return Float.parseFloat(valor.trim().replace(',', '.'));
        } catch (NumberFormatException e) {
            return 0f;
        }
    }

    /**
     * Convierte un texto en entero grande (versiones de las tablas)
     *
     * @param valor Texto
     * @return Entero grande, o 0 si el texto es null, esta vacio o no es un entero
     */
    public static BigInteger stringToBigInteger(String valor) {
        // A missing version counts as 0, so it never raises the maximum it is compared with.
        if (valor == null) return BigInteger.ZERO;
        try {
            return new BigInteger(valor.trim());
        } catch (NumberFormatException e) {
            return BigInteger.ZERO;
        }
    }

    /**
     * Redondea un decimal
     *
     * @param valor     Valor a redondear
     * @param decimales Numero de decimales
     * @return Valor redondeado (la mitad hacia arriba), p.e. (2.45, 1) devuelve 2.5
     */
    public static float redondear(float valor, int decimales) {
        // Going through the float's own text keeps 2.45f as 2.45 rather than 2.4499999.
        return new BigDecimal(Float.toString(valor)).setScale(decimales, RoundingMode.HALF_UP).floatValue();
    }

    //endregion

    //region Fechas

    /**
     * Convierte una fecha en texto
     *
     * @param fecha   Fecha
     * @param formato Formato de SimpleDateFormat, p.e. "dd/MM/yyyy HH:mm:ss"
     * @return Texto de la fecha, o "" si la fecha es null
     */
    public static String dateToString(Date fecha, String formato) {
        if (fecha == null) return "";
        return new SimpleDateFormat(formato, Locale.getDefault()).format(fecha);
    }

    /**
     * Convierte un texto en fecha
     *
     * @param fecha   Texto de la fecha
     * @param formato Formato de SimpleDateFormat, p.e. "MM/dd/yyyy HH:mm:ss"
     * @return Fecha, o null si el texto es null, esta vacio o no tiene el formato
     */
    public static Date stringToDate(String fecha, String formato) {
        if (fecha == null || fecha.trim().isEmpty()) return null;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(formato, Locale.getDefault());
            // Impossible dates such as 31/02 are rejected instead of rolled over. Text after the
            // pattern is ignored, so "MM/dd/yyyy" also reads "03/15/2024 10:00:00".
            sdf.setLenient(false);
            return sdf.parse(fecha.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Convierte en fecha un texto con el formato de la fecha de ultima sincronizacion
     *
     * @param fecha Texto de la fecha en formato "dd/MM/yyyy HH:mm:ss"
     * @return Fecha, o null si el texto es null, esta vacio o no tiene el formato
     */
    public static Date stringToDate(String fecha) {
        return stringToDate(fecha, FORMATO_FECHA_ULTIMA_SINCRO);
    }

    /**
     * Obtiene la fecha actual del dispositivo
     *
     * @return Fecha y hora actuales
     */
    public static Date getFechaHoy() {
        // Device clock, without the app/server offset; callers that need server time add
        // cfg.getDiferenciaTiempoAppYServer() themselves.
        return new Date();
    }

    /**
     * Calcula los dias naturales que hay entre dos fechas
     *
     * @param fechaDesde Fecha inicial
     * @param fechaHasta Fecha final
     * @return Dias de fechaDesde a fechaHasta (negativo si fechaHasta es anterior), o 0 si alguna
     * fecha es null
     */
    public static int restarFechas(Date fechaDesde, Date fechaHasta) {
        if (fechaDesde == null || fechaHasta == null) return 0;
        // Calendar days, not 24-hour periods: yesterday 23:00 to today 08:00 is one day. Rounding
        // absorbs the hour gained or lost on daylight-saving changes.
        long diferencia = inicioDia(fechaHasta) - inicioDia(fechaDesde);
        return (int) Math.round((double) diferencia / MILISEGUNDOS_DIA);
    }

    /**
     * Calcula los milisegundos que hay entre dos fechas
     *
     * @param fechaDesde Fecha inicial
     * @param fechaHasta Fecha final
     * @return Milisegundos de fechaDesde a fechaHasta (negativo si fechaHasta es anterior)
     */
    public static long restarFechasMiliSegundos(Date fechaDesde, Date fechaHasta) {
        return fechaHasta.getTime() - fechaDesde.getTime();
    }

    /**
     * Indica si la sincronizacion es la primera del dia
     *
     * @param fechaUltimaSincro Fecha de la ultima sincronizacion en formato "dd/MM/yyyy HH:mm:ss"
     * @return true si no hay ultima sincronizacion o si fue otro dia
     */
    public static boolean esPrimeraSincronizacionDia(String fechaUltimaSincro) {
        Date ultimaSincro = stringToDate(fechaUltimaSincro);
        // An empty or unreadable date counts as no sync yet today.
        return ultimaSincro == null || restarFechas(ultimaSincro, getFechaHoy()) != 0;
    }

    private static long inicioDia(Date fecha) {
        Calendar calendario = Calendar.getInstance();
        calendario.setTime(fecha);
        calendario.set(Calendar.HOUR_OF_DAY, 0);
        calendario.set(Calendar.MINUTE, 0);
        calendario.set(Calendar.SECOND, 0);
        calendario.set(Calendar.MILLISECOND, 0);
        return calendario.getTimeInMillis();
    }

    //endregion

    //region Validaciones

    /**
     * Comprueba que un DNI o NIE sea correcto (numero y letra de control)
     *
     * @param dni DNI (8 digitos y letra) o NIE (X, Y o Z, 7 digitos y letra)
     * @return true si el documento es correcto
     */
    public static boolean validaDni(String dni) {
        String documento = normalizaDni(dni);
        if (!documento.matches("[XYZ0-9][0-9]{7}[A-Z]")) return false;

        // For an NIE the leading X, Y or Z stands for 0, 1 or 2.
        String numero = "XYZ".indexOf(documento.charAt(0)) >= 0
                ? "XYZ".indexOf(documento.charAt(0)) + documento.substring(1, 8)
                : documento.substring(0, 8);
        char letra = LETRAS_DNI.charAt(Integer.parseInt(numero) % 23);
        return documento.charAt(8) == letra;
    }

    /**
     * Comprueba si un DNI esta en la lista de DNIs no validos que envia el servidor
     * (tabla VAR_GEN_DNI_NO_VALIDOS)
     *
     * @param dni      DNI a comprobar
     * @param contexto Contexto de la aplicacion
     * @return true si el DNI esta en la lista y debe rechazarse; false si no esta o esta vacio
     */
    public static boolean comprobarDniNoValido(String dni, Context contexto) {
        String documento = normalizaDni(dni);
        if (documento.isEmpty()) return false;

        boolean boNoValido = false;
        DBAdapter dbAdapter = PDACliente.getInstanceDBAdapter(contexto);
        try {
            dbAdapter.open(false);
            Cursor cursor = dbAdapter.query(false, VarGenDNINoValidos.TABLE,
                    new String[]{VarGenDNINoValidos.V_DNI},
                    "UPPER(" + VarGenDNINoValidos.V_DNI + ") = ?", new String[]{documento},
                    null, null, null, null);
            if (cursor != null) {
                boNoValido = cursor.getCount() > 0;
                cursor.close();
            }
        } catch (Exception e) {
            // A failed lookup does not block the delivery; validaDni still applies.
            LogManager.getInstance().logError("No se ha podido comprobar la lista de DNIs no validos. ", e);
        } finally {
            dbAdapter.close();
        }
        return boNoValido;
    }

    private static String normalizaDni(String dni) {
        if (dni == null) return "";
        return dni.replaceAll("[\\s.-]", "").toUpperCase(Locale.ROOT);
    }

    //endregion

    //region Pantallas

    /**
     * Obtiene los filtros para los campos de texto: no deja escribir caracteres raros (emojis,
     * caracteres de control, simbolos fuera del ASCII) y limita la longitud
     *
     * @return Filtros nuevos en cada llamada: [0] filtro de caracteres, [ultimo] longitud maxima,
     * que el llamante puede sustituir por su propio LengthFilter
     */
    public static InputFilter[] getFiltroKeyboard() {
        // A new array every time, because callers overwrite its last slot with their own length.
        return new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                StringBuilder filtrado = new StringBuilder(end - start);
                boolean boCambiado = false;
                for (int i = start; i < end; i++) {
                    char c = source.charAt(i);
                    if (esCaracterPermitido(c)) {
                        filtrado.append(c);
                    } else {
                        boCambiado = true;
                    }
                }
                // null keeps the input unchanged, spans included.
                return boCambiado ? filtrado.toString() : null;
            }
        }, new InputFilter.LengthFilter(LONGITUD_MAXIMA_TEXTO)};
    }

    private static boolean esCaracterPermitido(char c) {
        // Surrogates (emojis) and control characters, line breaks included, are rejected.
        return Character.isLetterOrDigit(c) || c == ' ' || (c >= 0x21 && c <= 0x7E)
                || CARACTERES_PERMITIDOS.indexOf(c) >= 0;
    }

    /**
     * Oculta el teclado en pantalla
     *
     * @param actividad Actividad con el foco
     */
    public static void ocultaTeclado(Activity actividad) {
        View vista = actividad.getCurrentFocus();
        // With no focused view there is no window token to hide the keyboard from.
        if (vista != null) {
            InputMethodManager imm = (InputMethodManager) actividad.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(vista.getWindowToken(), 0);
        }
    }

    /**
     * Muestra un dialogo de progreso que el usuario no puede cerrar
     *
     * @param actividad Actividad
     * @param mensaje   Mensaje
     * @return Dialogo mostrado; el llamante lo cierra con dismiss()
     */
    public static ProgressDialog showProgressDialog(Activity actividad, String mensaje) {
        ProgressDialog dialogo = new ProgressDialog(actividad);
        dialogo.setMessage(mensaje);
        dialogo.setIndeterminate(true);
        // Callers dismiss it when their work ends; back or an outside tap would leave that work
        // running with no feedback.
        dialogo.setCancelable(false);
        dialogo.show();
        return dialogo;
    }

    /**
     * Obtiene un listener que copia un codigo al portapapeles
     *
     * @param contexto Contexto
     * @param codigo   Codigo a copiar
     * @return Listener para el view que muestra el codigo
     */
    public static View.OnClickListener copiaCodigoToClipBoard(final Context contexto, final String codigo) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager clipboard = (ClipboardManager) contexto.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText("codigo", codigo));
                // From Android 13 the system itself confirms every copy.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                    FuncionesAndroid.mostrarMensaje(LayoutInflater.from(contexto), new Toast(contexto),
                            "Código " + codigo + " copiado");
                }
            }
        };
    }

    /**
     * Obtiene la proporcion (alto / ancho) de la imagen de un sello
     *
     * @param actividad Actividad que muestra la imagen
     * @return Proporcion alto / ancho
     */
    public static double calculaProporcion(Activity actividad) {
        // Labels are 0.3 times as high as they are wide: 480 x 144 in the previews, 750 x 225 in
        // the stored stamps.
        return Constantes.PROPORCION_ETIQUETA;
    }

    //endregion

    //region Intents, dispositivo y permisos

    /**
     * Abre el lector de codigos de barras. El resultado llega a onActivityResult de la actividad
     * con requestCode Constantes.RESULT_SCAN y el texto en el extra "SCAN_RESULT"
     *
     * @param actividad Actividad que recibe el resultado
     */
    public static void scan(Activity actividad) {
        IntentIntegrator integrador = new IntentIntegrator(actividad);
        integrador.setRequestCode(Constantes.RESULT_SCAN);
        integrador.setPrompt("Sitúa el código de barras dentro del recuadro");
        // The screens play their own sound for a right or wrong reading.
        integrador.setBeepEnabled(false);
        integrador.initiateScan();
    }

    /**
     * Abre el lector para un sello irregular (etiqueta sin marcas): lee el codigo de barras y
     * guarda la imagen de la camara como &lt;guid&gt;.jpeg en la carpeta de documentos capturados.
     * El resultado llega con requestCode Constantes.RESULT_CAPTURAR_SELLO y el codigo en el extra
     * "SCAN_RESULT"
     *
     * @param actividad Actividad que recibe el resultado
     * @param guid      Guid del reparto, nombre de la imagen
     */
    public static void createIntentScanIrregular(Activity actividad, String guid) {
        IntentIntegrator integrador = new IntentIntegrator(actividad);
        integrador.setCaptureActivity(CapturaSelloIrregularActivity.class);
        integrador.setRequestCode(Constantes.RESULT_CAPTURAR_SELLO);
        // Same symbology as the stamp reader in CapturaSelloActivity.
        integrador.setDesiredBarcodeFormats(IntentIntegrator.CODE_128);
        integrador.setPrompt("Enfoca la etiqueta y su código de barras");
        integrador.setBeepEnabled(false);
        integrador.addExtra(EXTRA_GUID, guid);
        integrador.initiateScan();
    }

    /**
     * Lector de codigos para los sellos irregulares: antes de devolver el codigo leido guarda la
     * imagen de la camara en SincDocCap.getDirImagenes() con el nombre &lt;guid&gt;.jpeg.
     * Debe declararse en el manifiesto como ".utils.Funciones$CapturaSelloIrregularActivity"
     */
    public static class CapturaSelloIrregularActivity extends CaptureActivity {

        @Override
        protected DecoratedBarcodeView initializeContent() {
            final String guid = getIntent().getStringExtra(EXTRA_GUID);
            // The capture manager calls decodeSingle once; wrapping its callback saves the frame
            // before the manager sets the result and finishes, so the caller finds the file in
            // onActivityResult.
            DecoratedBarcodeView vista = new DecoratedBarcodeView(this) {
                @Override
                public void decodeSingle(final BarcodeCallback callback) {
                    super.decodeSingle(new BarcodeCallback() {
                        @Override
                        public void barcodeResult(BarcodeResult resultado) {
                            guardaImagenSello(resultado.getBitmap(), guid);
                            callback.barcodeResult(resultado);
                        }
                    });
                }
            };
            setContentView(vista);
            return vista;
        }

        private static void guardaImagenSello(Bitmap imagen, String guid) {
            if (imagen == null || guid == null) return;

            File carpeta = SincDocCap.getDirImagenes();
            carpeta.mkdirs();
            // Scaled to the width of the other captured documents, keeping the frame's proportion.
            Bitmap escalada = imagen;
            if (imagen.getWidth() > Constantes.RESOLUCION_IMAGENES_CAPTURAS_X) {
                int alto = Math.round((float) imagen.getHeight() * Constantes.RESOLUCION_IMAGENES_CAPTURAS_X / imagen.getWidth());
                escalada = Bitmap.createScaledBitmap(imagen, Constantes.RESOLUCION_IMAGENES_CAPTURAS_X, alto, true);
            }

            File fichero = new File(carpeta, guid + Constantes.SUFIJO_JPEG);
            try (OutputStream salida = new FileOutputStream(fichero)) {
                escalada.compress(Bitmap.CompressFormat.JPEG, 100, salida);
                LogManager.getInstance().logInfo("Guardada la imagen del sello irregular " + fichero.getName());
            } catch (IOException e) {
                LogManager.getInstance().logError("No se ha podido guardar la imagen del sello irregular " + fichero.getName(), e);
            }
        }
    }

    /**
     * Abre la ruta hasta la direccion de destino de un envio
     *
     * @param actividad Actividad
     * @param envio     Envio con la direccion de destino y, si las tiene, sus coordenadas
     */
    public static void abrirMapa(Activity actividad, Envios envio) {
        abrirMapa(actividad,
                getDireccionMapa(envio.getvTipoViaDes(), envio.getvDirDes(), envio.getvNumDes(), envio.getvCpDes(), envio.getvPobDes()),
                envio.getvLatitudDirDes(), envio.getvLongitudDirDes());
    }

    /**
     * Abre la ruta hasta la direccion de origen de una recogida
     *
     * @param actividad Actividad
     * @param recogida  Recogida con la direccion de origen y, si las tiene, sus coordenadas
     */
    public static void abrirMapa(Activity actividad, Recogidas recogida) {
        abrirMapa(actividad,
                getDireccionMapa(recogida.getvTipoViaOri(), recogida.getvDirOri(), recogida.getvNumOri(), recogida.getvCpOri(), recogida.getvPobOri()),
                recogida.getvLatitudDirOri(), recogida.getvLongitudDirOri());
    }

    /**
     * Abre la ruta hasta la direccion de un servicio local
     *
     * @param actividad Actividad
     * @param servicio  Servicio local con la direccion
     */
    public static void abrirMapa(Activity actividad, ServUrbanos servicio) {
        // Local services carry no coordinates, so the address is always used.
        abrirMapa(actividad,
                getDireccionMapa(servicio.getvTipoVia(), servicio.getvDir(), servicio.getvNum(), servicio.getvCp(), servicio.getvPob()),
                null, null);
    }

    private static void abrirMapa(Activity actividad, String direccion, String latitud, String longitud) {
        String destino;
        if (esCoordenada(latitud) && esCoordenada(longitud)
                && (stringToFloat(latitud) != 0f || stringToFloat(longitud) != 0f)) {
            destino = latitud.trim().replace(',', '.') + "," + longitud.trim().replace(',', '.');
        } else {
            destino = direccion;
        }

        if (destino.isEmpty()) {
            FuncionesAndroid.mostrarMensajeError(actividad.getLayoutInflater(), new Toast(actividad), "No hay dirección para abrir el mapa");
            return;
        }

        // Directions from the current position; the URL opens the maps app or, without it, the
        // browser.
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://www.google.com/maps/dir/?api=1&destination=" + Uri.encode(destino)));
        try {
            actividad.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogManager.getInstance().logError("No se ha podido abrir el mapa de " + destino, e);
            FuncionesAndroid.mostrarMensajeError(actividad.getLayoutInflater(), new Toast(actividad), "No se ha podido abrir el mapa");
        }
    }

    private static String getDireccionMapa(String tipoVia, String dir, String num, String cp, String pob) {
        // "TipoVia Dir Num, Cp Pob"; the floor is left out because maps cannot use it.
        String calle = join(" ", sinVacios(tipoVia, dir, num));
        String poblacion = join(" ", sinVacios(cp, pob));
        return join(", ", sinVacios(calle, poblacion));
    }

    private static boolean esCoordenada(String valor) {
        if (valor == null || valor.trim().isEmpty()) return false;
        try {
            Double.parseDouble(valor.trim().replace(',', '.'));
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Llama a un telefono. Sin el permiso CALL_PHONE abre el marcador con el numero
     *
     * @param actividad Actividad
     * @param telefono  Telefono
     * @param tipo      Tipo de reparto (0 envio, 1 recogida, 2 servicio local)
     */
    public static void hacerLlamada(Activity actividad, String telefono, int tipo) {
        if (telefono == null || telefono.trim().isEmpty()) {
            FuncionesAndroid.mostrarMensajeError(actividad.getLayoutInflater(), new Toast(actividad), "No hay teléfono de contacto");
            return;
        }

        String strDestino = tipo == 1 ? "remitente de la recogida" : tipo == 2 ? "contacto del servicio local" : "destinatario del envío";
        LogManager.getInstance().logInfo("Llamando al " + strDestino + " " + telefono.trim());

        Uri numero = Uri.fromParts("tel", telefono.trim(), null);
        Intent intent;
        if (ContextCompat.checkSelfPermission(actividad, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            intent = new Intent(Intent.ACTION_CALL, numero);
        } else {
            intent = new Intent(Intent.ACTION_DIAL, numero);
        }
        try {
            actividad.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogManager.getInstance().logError("No se ha podido llamar al " + strDestino, e);
            FuncionesAndroid.mostrarMensajeError(actividad.getLayoutInflater(), new Toast(actividad), "No se ha podido realizar la llamada");
        }
    }

    /**
     * Comprueba si la aplicacion tiene los permisos indicados y, si se indica, los pide
     *
     * @param actividad Actividad que pide los permisos
     * @param pedir     true para pedir los que falten
     * @param permisos  Filas {permiso, codigo de peticion}; si es null, los permisos de la
     *                  aplicacion (Constantes.PERMISOS, o PERMISOS_33 desde Android 13)
     * @return true si estan todos concedidos
     */
    public static boolean compruebaPermisosApp(Activity actividad, boolean pedir, String[][] permisos) {
        if (permisos == null) {
            permisos = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Constantes.PERMISOS_33 : Constantes.PERMISOS;
        }

        List<String> pendientes = new ArrayList<>();
        int codigoPeticion = 0;
        for (String[] permiso : permisos) {
            if (ContextCompat.checkSelfPermission(actividad, permiso[0]) != PackageManager.PERMISSION_GRANTED) {
                // One request covers every missing permission, with the code of the first one: a
                // second request while one is pending would be refused.
                if (pendientes.isEmpty()) codigoPeticion = Integer.parseInt(permiso[1]);
                pendientes.add(permiso[0]);
            }
        }

        if (pendientes.isEmpty()) return true;

        if (pedir) {
            LogManager.getInstance().logInfo("Pidiendo permisos: " + pendientes);
            ActivityCompat.requestPermissions(actividad, pendientes.toArray(new String[0]), codigoPeticion);
        }
        return false;
    }

    /**
     * Abre el envio de un log por correo. Se puede llamar desde cualquier hilo
     *
     * @param actividad Actividad desde la que se abre el correo
     * @param agencia   Agencia del usuario
     * @param usuario   Usuario
     * @param log       Archivo de log a adjuntar
     */
    public static void enviarLogsEmail(final Activity actividad, String agencia, String usuario, File log) {
        if (actividad == null || log == null || !log.exists()) {
            LogManager.getInstance().logError("No se puede enviar el log por email: " + (log == null ? "sin archivo" : log.getName()));
            return;
        }

        final Intent intent = new Intent(Intent.ACTION_SEND);
        try {
            Uri adjunto = FileProvider.getUriForFile(actividad, actividad.getPackageName() + ".provider", log);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, Constantes.SUBJECT_EMAIL + " " + agencia + " " + usuario);
            intent.putExtra(Intent.EXTRA_TEXT, Constantes.BODY_EMAIL + "\nAgencia: " + agencia + "\nUsuario: " + usuario
                    + "\nArchivo: " + log.getName());
            intent.putExtra(Intent.EXTRA_STREAM, adjunto);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } catch (Exception e) {
            LogManager.getInstance().logError("No se ha podido adjuntar el log " + log.getName(), e);
            return;
        }

        // The caller may be a worker thread (the sync parser), so the chooser starts on the UI
        // thread.
        actividad.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    actividad.startActivity(Intent.createChooser(intent, "Enviar log"));
                } catch (ActivityNotFoundException e) {
                    LogManager.getInstance().logError("No hay aplicación para enviar el log por email", e);
                }
            }
        });
    }

    //endregion

    //region Archivos y estado

    /**
     * Copia la base de datos a la carpeta "database" de la aplicacion
     *
     * @param nombreBd Nombre de la base de datos
     */
    public static void hacerBackUp(String nombreBd) {
        if (!Constantes.MODO_BACK_UP) return;

        File origen = new File(Environment.getDataDirectory(), Constantes.DIRECTORIO_DATABASE + nombreBd);
        // Before the first login there is no name, and before the first open there is no file.
        if (nombreBd == null || nombreBd.isEmpty() || !origen.isFile()) {
            LogManager.getInstance().logWarning("No hay base de datos para copiar: " + nombreBd);
            return;
        }

        File carpeta = new File(DinaActivity.getDirExternal(Constantes.NOMBRE_DIRECTORIO_MIREPARTO), Constantes.NOMBRE_CARPETA_BACK_UP);
        carpeta.mkdirs();
        // Each backup overwrites the previous copy of the same database.
        File destino = new File(carpeta, nombreBd);
        try {
            FuncionesAndroid.copiaArchivo(origen, destino);
            LogManager.getInstance().logInfo("Copia de seguridad de la base de datos en " + destino.getPath());
        } catch (IOException e) {
            LogManager.getInstance().logError("No se ha podido hacer la copia de seguridad de la base de datos " + nombreBd, e);
        }
    }

    /**
     * Borra una carpeta con todo su contenido
     *
     * @param carpeta Carpeta a borrar
     * @return true si la carpeta ya no existe
     */
    public static boolean deleteDirectory(File carpeta) {
        File[] contenido = carpeta.listFiles();
        if (contenido != null) {
            for (File fichero : contenido) {
                if (fichero.isDirectory()) {
                    deleteDirectory(fichero);
                } else {
                    fichero.delete();
                }
            }
        }
        return carpeta.delete() || !carpeta.exists();
    }

    /**
     * Pone a cero el contador de lecturas de trazabilidad
     *
     * @param contexto Contexto de la aplicacion
     */
    public static void borraNumLecturas(Context contexto) {
        new Configuracion(contexto).setTotalLecturasTrazabilidad(0);
    }

    //endregion

    private static List<String> sinVacios(String... textos) {
        List<String> resultado = new ArrayList<>();
        for (String texto : textos) {
            if (texto != null && !texto.trim().isEmpty()) resultado.add(texto.trim());
        }
        return resultado;
    }

    private static String join(String separador, List<String> textos) {
        StringBuilder resultado = new StringBuilder();
        for (String texto : textos) {
            if (resultado.length() > 0) resultado.append(separador);
            resultado.append(texto);
        }
        return resultado.toString();
    }
}
