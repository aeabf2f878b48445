/*
 * Keeps one JDBC connection to a MySQL database, opened in the constructor, and builds INSERT,
 * UPDATE, DELETE and SELECT text from table names, column arrays and raw condition strings. Each
 * query method gets the connection through conectado(), which throws when none was opened.
 * SQLExceptions are caught and printed rather than passed on, so callers only see default results.
 * Write helpers return the affected-row count or -1. Read helpers copy rows into a String[][]
 * whose size is fixed before reading, often from a COUNT(*) taken first by getRowCount.
 */
package VelriNix;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Objects;

public class sql 
{

    String host;
    String port;
    String database;
    String user;
    String password;
    
    /**
     * conect holds what conexion() last produced and stays null when the attempt fails; the
     * constructor copies that result into con, which every query reads.
     */
    Connection conect = null;        
    //iniciado desde el constructor

    Connection con;
    
    /**
     * Stores the connection settings and opens the connection at once. A failed connection does
     * not throw here; it leaves con null for conectado() to report later.
     */
    public sql(String hostName, String portNumber, String databaseName, String userName, String userPassword)
    {
        host = hostName;
        port = portNumber;
        database = databaseName;
        user = userName;
        password = userPassword;
        
        // The fields must be set before this call, because conexion() reads them to build the URL.
        con = conexion();
    }
    
    /**
     * Returns the number of rows in the table, or 0 when there is no connection or the query
     * fails. The table text is placed after FROM exactly as given.
     */
    Integer getRowCount(String tabla)
    {
        String sql1 = "SELECT COUNT( * ) AS rowcount FROM "+tabla;
        int nRegistros = 0;
        try
            (Statement st = conectado().createStatement())
        {
         //Ejecutar consulta
       ResultSet rs = st.executeQuery(sql1);
            
       // COUNT(*) yields a single row, so this loop reads one value; if nothing is read, the 0 set
       // above is returned.
       while(rs.next()){nRegistros = rs.getInt(1);}
            
        }
        catch (SQLException ex) 
        {
            System.out.println(ex);
        }
        return nRegistros;
    }
    
    public Connection conexion()
    {
        try
         {
           Class.forName("com.mysql.jdbc.Driver");
           conect =  DriverManager.getConnection("jdbc:mysql://"+host+":"+port+"/"+database, user, password);
         }catch(Exception e){System.out.println(e+host+port);}
        return conect;
    }
    
    /**
     * Every query method calls this guard. When con is null it throws an SQLException naming
     * host:port; each caller catches it, prints it and returns its default.
     */
    Connection conectado() throws SQLException
    {
        if(con == null){throw new SQLException("Sin conexion con "+host+":"+port);}
        return con;
    }
    
    
    
    /**
     * Builds a column list and the same number of ? placeholders, then binds values as strings in
     * the same order. For example, campos {"nombre","edad"} gives INSERT INTO `t` (nombre,edad)
     * VALUES (?,?). values needs at least campos.length entries, and any extra entries are
     * ignored.
     */
    public Integer Insert(String tabla,String[] campos,String[] values)
    {
      
        String camposInsert = "";
        String valuesInsert = "";
        int n = -1;
        String sql1 = "";
        
        for(int i = 0; i < campos.length;i++)
        {
            // Every column except the last gets a trailing comma.
            if((campos.length - i) > 1)
            {
                camposInsert = camposInsert + "" + campos[i] + ",";
                valuesInsert = valuesInsert + "?,";
            }
            else
            {
                camposInsert = camposInsert + ""+ campos[i] + "";
                valuesInsert = valuesInsert + "?";
            }
        }
        
        // Only the table name is wrapped in backticks; column names are inserted as given.
        sql1 = "INSERT INTO `"+tabla+"` ("+camposInsert+") VALUES ("+valuesInsert+");";
        
        try
            (PreparedStatement psd = conectado().prepareStatement(sql1))
         {
          //los valores se pasan como parametros de texto
          for(int i = 0; i < campos.length;i++){psd.setString(i+1, values[i]);}
          n = psd.executeUpdate();
            
          
         } catch (SQLException ex) {System.out.println(ex);}
        
        return n;
    }
    
     /**
      * Each sets entry becomes "col=?", joined with ", ", and values are bound in the same order.
      * CondWhere is appended verbatim after WHERE. For example, sets {"precio"} with "id=3" gives
      * UPDATE t SET precio=? WHERE id=3.
      */
     public Integer Update(String tabla,String[] sets,String[] values, String CondWhere)
    {
        int n = -1;
        String setUpdate = "";
 
        for(int i = 0;i<sets.length;i++)
        {
            if((sets.length - i) > 1)
            {
                setUpdate = setUpdate + sets[i] + "=?, ";
            }
            else
            {
                setUpdate = setUpdate + sets[i] + "=?";
            }
        }
        
        String sql1 = "UPDATE " + tabla + " SET "+setUpdate + " WHERE " + CondWhere;
        
        try
            (PreparedStatement psd = conectado().prepareStatement(sql1))
        {
          //los valores se pasan como parametros de texto
          for(int i = 0;i<sets.length;i++){psd.setString(i+1, values[i]);}
          n = psd.executeUpdate();
           
        } 
        catch (SQLException ex) {System.out.println(ex);}
        
        return n;
    }
     
    /**
     * The condition is concatenated into the statement and no parameters are bound; the prepared
     * statement is only used to run the text.
     */
    public Integer Delete(String tabla,String condWhere)
    {
        String sql1 = "";
        int n = -1;
        
        sql1 = "DELETE FROM " + tabla + " WHERE " + condWhere ;
        
        try
            (PreparedStatement psd = conectado().prepareStatement(sql1))
        {
          n = psd.executeUpdate();
           
        }
        catch (SQLException ex){System.out.println(ex);}
        
        return n;
    }   

     /**
      * Counts the rows first, then fetches at most that many with LIMIT 0,n, so the fixed-size
      * array cannot overflow if rows are added in between. The column count comes from the result
      * metadata. The method returns null when the query fails before the array is allocated.
      */
     public String[][] SELECT(String tabla)
    {
        
        
        int nRegistros =getRowCount(tabla);
        int nCampos = 0;
        
        String sql1 = "SELECT * FROM "+tabla+" LIMIT 0,"+nRegistros;
        int i = 0;
        String[][] datos = null;
        
        try
            (Statement st = conectado().createStatement())
        {
            ResultSet rs = st.executeQuery(sql1);
            nCampos = rs.getMetaData().getColumnCount();
            datos = new String[nRegistros][nCampos];
            while(rs.next())
            {
                // Objects.toString with a null default keeps SQL NULL as a Java null rather than
                // the text "null".
                for(int j =0; j<nCampos;j++ ){datos[i][j]=Objects.toString(rs.getObject(j+1), null);}
                i++;
            }
         
        }
        catch (SQLException ex){System.out.println(ex);}
            
        return datos;
    }
              
     /**
      * The array always has nRegistros rows. When fewer rows exist, the rest stay all-null; for
      * example, a limit of 10 with 4 rows leaves rows 4 to 9 null.
      */
     public String[][] SELECT(String tabla,int nRegistros)
    {
        
        int nCampos = 0;
        
        String sql1 = "SELECT * FROM "+tabla+" LIMIT 0,"+nRegistros;
        int i = 0;
        
        String[][] datos = null;
            
        try
            (Statement st = conectado().createStatement())
        {
            ResultSet rs = st.executeQuery(sql1);
            nCampos = rs.getMetaData().getColumnCount();
            datos = new String[nRegistros][nCampos];                
            while(rs.next())
            {
                for(int j =0; j<nCampos;j++ ){datos[i][j]=Objects.toString(rs.getObject(j+1), null);}
                i++;
            }
         
        }
        catch (SQLException ex){System.out.println(ex);}
            
        return datos;
    }
    
      /**
       * The array is allocated before the query runs, so a failed query returns rows of nulls
       * instead of null. Its size comes from the whole table's row count.
       */
      public String[][] SELECT(String tabla,String[] campos)
    {
       
        int nRegistros = getRowCount(tabla);
        
        String[][] datos = new String[nRegistros][campos.length];
        String camposSelect = "";
        int index= 0;
        String sql1 = "";
        
        for(int i = 0; i < campos.length; i++)
        {
            if((campos.length - i) > 1)
            {
                camposSelect = camposSelect + "" + campos[i] + ",";
            }
            else
            {
                camposSelect = camposSelect + "" + campos[i];
            }
        }
        
        sql1 = "SELECT "+camposSelect+" FROM "+tabla+" LIMIT 0,"+nRegistros;
        
         try
             (Statement st = conectado().createStatement())
         {
           ResultSet rs = st.executeQuery(sql1);

            while(rs.next())
            {
                for(int j =0; j<campos.length; j++)
                {
                  datos[index][j] = Objects.toString(rs.getObject(j+1), null);
                }
                
                index++;
            }
          
         } catch (SQLException ex) {System.out.println(ex);}
        
        return datos;
    }
    
      /**
       * The row count covers the whole table, not just the matching rows, so unmatched slots stay
       * null. For example, with 50 rows of which 3 match, the result has 50 rows and the last 47
       * are null.
       */
      public String[][] SELECT(String tabla,String condicion)
    {
        int nRegistros = getRowCount(tabla);
        int nCampos = 0;
        
        String sql1 = "SELECT * FROM "+tabla+" WHERE "+condicion+" LIMIT 0,"+nRegistros;
        int i = 0;
        String[][] datos = null;
        
        try
            (Statement st = conectado().createStatement())
        {
            
            ResultSet rs = st.executeQuery(sql1);
            
            nCampos = rs.getMetaData().getColumnCount();
            datos = new String[nRegistros][nCampos];                    
            
            while( rs.next() )
            {
              for(int j =0; j<nCampos;j++ ){datos[i][j]=Objects.toString(rs.getObject(j+1), null);}
              i++;
            }
          
        }
        catch (SQLException ex) {System.out.println(ex);}
        
        return datos;
    }
    
      /**
       * Same as the condition variant, but the caller sets both the LIMIT and the array height.
       */
      public String[][] SELECT(String tabla,String condicion,int nRegistros)
    {
        
        int nCampos = 0;
        
        String sql1 = "SELECT * FROM "+tabla+" WHERE "+condicion+" LIMIT 0,"+nRegistros;
        
        int i = 0;
        
        String[][] datos = null;
        
        try
            (Statement st = conectado().createStatement())
        {
            ResultSet rs = st.executeQuery(sql1);
            nCampos = rs.getMetaData().getColumnCount();
            datos = new String[nRegistros][nCampos];            
            while(rs.next())
            {
                for(int j =0; j<nCampos;j++)
                {
                    datos[i][j]=Objects.toString(rs.getObject(j+1), null);
                }
                i++;
            }
            
        }
        catch (SQLException ex) {System.out.println(ex);}
        
        return datos;
    } 
    
    /**
     * Columns, condition and limit all come from the caller. The array is allocated first, so on
     * failure it is returned full of nulls.
     */
    public String[][] SELECT(String tabla,String[] campos,String condicion,int nRegistros)
    {
        
        String[][] datos = new String[nRegistros][campos.length];
        String camposSelect = "";
        int index= 0;
        String sql1 = "";
        
        for(int i = 0; i < campos.length; i++)
        {
            if((campos.length - i) > 1)
            {
                camposSelect = camposSelect + "" + campos[i] + ",";
            }
            else
            {
                camposSelect = camposSelect + "" + campos[i];
            }
        }
        
         sql1 = "SELECT "+camposSelect+" FROM "+tabla+" WHERE "+condicion+" LIMIT 0,"+nRegistros;
        
         try
             (Statement st = conectado().createStatement())
         {
            ResultSet rs = st.executeQuery(sql1);
            
            while(rs.next())
            {
                for(int j =0; j<campos.length; j++)
                {
                  datos[index][j] = Objects.toString(rs.getObject(j+1), null);
                }
                
                index++;
            }
          
         } catch (SQLException ex) {System.out.println(ex);}
        
        return datos;
    }
    
      /**
       * The array is sized by the whole table's COUNT(*), so rows beyond the matching ones stay
       * null.
       */
      public String[][] SELECT(String tabla,String[] campos,String condicion)
    {
        
        int nRegistros = getRowCount(tabla);
        
        String[][] datos = new String[nRegistros][campos.length];
        String camposSelect = "";
        int index= 0;
        String sql1 = "";
        
        for(int i = 0; i < campos.length; i++)
        {
            if((campos.length - i) > 1)
            {
                camposSelect = camposSelect + "" + campos[i] + ",";
            }
            else
            {
                camposSelect = camposSelect + "" + campos[i];
            }
        }
        
         sql1 = "SELECT "+camposSelect+" FROM "+tabla+" WHERE "+condicion+" LIMIT 0,"+nRegistros;
        
         try
             (Statement st = conectado().createStatement())
         {
            ResultSet rs = st.executeQuery(sql1);
            
            while(rs.next())
            {
                for(int j =0; j<campos.length; j++)
                {
                  datos[index][j] = Objects.toString(rs.getObject(j+1), null);
                }
                
                index++;
            }
          
         } catch (SQLException ex) {System.out.println(ex);}
        
        return datos;
    }
      
    /**
     * Runs any SELECT text as given. It guesses the table to presize the result: (?is) makes the
     * lazy match case-insensitive and lets it cross newlines, and the match strips everything up
     * to the first word FROM followed by whitespace. Then the text up to the next space is kept.
     * For example, "SELECT a FROM clientes WHERE x=1" gives "clientes".
     */
    public String[][] customQuery(String sqlSentence)
    {
       String[][] datos = null;       
       int i = 0;
       
       // The appended space lets indexOf find an end when the table is the last word; for example,
       // "SELECT * FROM clientes" becomes "clientes ".
       String tabla = (sqlSentence+" ").replaceFirst("(?is).*?\\bFROM\\s", "");
       tabla = tabla.substring(0,tabla.indexOf(" "));

       // The count only sets the starting size. Fewer result rows leave trailing null rows, and
       // more result rows are handled by growing the array below.
       int nRegistros = getRowCount(tabla);//cuidado, el LIMIT debe estar ya en el query
       int nCampos = 0;
       
       try
           (Statement st = conectado().createStatement())
       {
            ResultSet rs = st.executeQuery(sqlSentence);            
            nCampos = rs.getMetaData().getColumnCount();
            
            datos = new String[nRegistros][nCampos];
            
            while(rs.next())
            {
                // When rows outnumber the count, as a join can produce, the array grows by one
                // slot. Arrays.copyOf pads that slot with null, so the row array must be created
                // before it is filled.
                if(i == datos.length){datos = Arrays.copyOf(datos, i+1); datos[i] = new String[nCampos];}
                for(int j =0; j<nCampos;j++ )
                {
                    datos[i][j]=Objects.toString(rs.getObject(j+1), null);
                }
                i++;
            }
       }catch (SQLException ex){System.out.println(ex);}
            
        
        return datos;
    }

    /**
     * Runs any statement text through executeUpdate and returns the affected-row count, or -1 when
     * there is no connection or the statement fails.
     */
    public Integer customSQLUpdate(String sqlSentence)
    {
        int n = -1;
        
         try
             (PreparedStatement psd = conectado().prepareStatement(sqlSentence))
         {
           n = psd.executeUpdate();
            
         } catch (SQLException ex) {System.out.println(ex);}
        
        return n;
    }
        
}
